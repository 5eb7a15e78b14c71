// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.calculateMac.
package com.cnepay.cnepayinterfacelib;

public interface CalculateMacListener {
	void onSuccess(byte[] mac);

	void onError(int code, String message);
}
