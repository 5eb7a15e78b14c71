// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.updateWorkingKey.
package com.cnepay.cnepayinterfacelib;

public interface UpdateWorkingKeyListener {
	void onSuccess();

	void onError(int code, String message);
}
