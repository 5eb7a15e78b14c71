package com.symevan.emv;

/**
 * A command APDU the EMV kernel wants sent to the card (EMVHandler.getApduCommand).
 */
public class Apdu_Send {

	/** CLA, INS, P1, P2 */
	public byte[] command = new byte[4];

	/** Number of bytes in dataIn (Lc); 0 when there is no command data */
	public int lc;

	/** Command data */
	public byte[] dataIn;

	/** Expected response length (Le); 0 means up to 256, negative means none */
	public int le;
}
