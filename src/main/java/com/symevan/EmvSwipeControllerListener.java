package com.symevan;

/**
 * Receives the chip card data the reader returns on its own (frames ending in "?IC55"), tag by
 * tag, after the reader has run the EMV steps itself.
 */
public interface EmvSwipeControllerListener {

	void onReturnEmvCardDataResult(String field55);

	void onReturnEmvCardSeqNumber(String seqNumber);

	void onReturnEmvCardPAN(String pan);

	void onReturnEmvCardTrack2Data(String track2, int length);

	void onReturnEmvCardExpiryDate(String expiryDate);

	void onReturnEmvCardServiceCode(String serviceCode);

	void onEmvProcessFinished();

	void onEmvProcessFailed();
}
