// Stand-in for the cnepay device-interface library (not available): the PIN entry asked of IMposDevice.inputPin.
package com.cnepay.cnepayinterfacelib;

public class InputPinBean {
	/** Seconds to wait for the PIN. */
	public int timeout;
	public String cardNum;
}
