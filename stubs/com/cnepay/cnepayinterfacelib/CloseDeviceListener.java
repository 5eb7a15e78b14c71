// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.closeDevice.
package com.cnepay.cnepayinterfacelib;

public interface CloseDeviceListener {
	void onSuccess();
}
