// Stand-in for the cnepay device-interface library (not available): the host answer given to IMposDevice.onLineICProcess.
package com.cnepay.cnepayinterfacelib;

public class CallbackPBOCData {
	private String authCode;
	private byte[] pbocData;

	/** The host response code, "00" approved. */
	public String getAuthCode() {
		return authCode;
	}

	/** The EMV data of the host answer (TLV). */
	public byte[] getPbocData() {
		return pbocData;
	}
}
