package com.mf.mpos.pub.result;

/**
 * Outcome of Controler.connectPos.
 */
public class ConnectPosResult {
	/** Whether the link to the reader is up. */
	public boolean bConnected;

	public ConnectPosResult(boolean bConnected) {
		this.bConnected = bConnected;
	}
}
