// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.startWaitingCard.
package com.cnepay.cnepayinterfacelib;

public interface WaitCardListener {
	void onSuccess(int cardType);

	void onError(int code, String message);
}
