// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.inputPin.
package com.cnepay.cnepayinterfacelib;

public interface InputPinListener {
	void onSuccess(CardInfo cardInfo);

	void onError(int code, String message);
}
