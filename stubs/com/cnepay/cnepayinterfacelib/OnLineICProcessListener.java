// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.onLineICProcess.
package com.cnepay.cnepayinterfacelib;

public interface OnLineICProcessListener {
	void onSuccess(NotifyPBOCData data);

	void onEorror(int code, String message);
}
