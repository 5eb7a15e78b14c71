// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.getDeviceInfo.
package com.cnepay.cnepayinterfacelib;

public interface FetchDevInfoListener {
	void onSuccess(FetchDevInfo devInfo);

	void onFailed(int code, String message);
}
