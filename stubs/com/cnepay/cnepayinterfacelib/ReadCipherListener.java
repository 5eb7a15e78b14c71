// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.startPBOCReadCipherData.
package com.cnepay.cnepayinterfacelib;

public interface ReadCipherListener {
	void onSuccess(CardInfo cardInfo);

	void onError(int code, String message);
}
