// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.startPBOCReadICData.
package com.cnepay.cnepayinterfacelib;

public interface ReadICListener {
	void onSuccess(CardInfo cardInfo);

	void onError(int code, String message);
}
