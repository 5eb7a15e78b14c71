package com.symevan.emv;

/**
 * The card's answer to an Apdu_Send, handed back to the EMV kernel (EMVHandler.setApduResult).
 */
public class Apdu_Resp {

	/** Number of bytes in dataOut */
	public int lenOut;

	/** Response data, without the status word */
	public byte[] dataOut;

	/** Status word, first byte (SW1) */
	public byte swa;

	/** Status word, second byte (SW2) */
	public byte swb;
}
