// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.connectDevice.
package com.cnepay.cnepayinterfacelib;

public interface ConnectDeviceListener {
	void openSucc();

	void openFail(int code, String message);
}
