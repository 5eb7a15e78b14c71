// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.updateAid and updateRid.
package com.cnepay.cnepayinterfacelib;

public interface UpdateICPublicKeyListener {
	void onSuccess();

	void onError(int code, String message);
}
