package com.symevan.emv;

import java.util.List;

/**
 * Callbacks EMVHandler makes during an EMV transaction when automatic reading is off.
 */
public interface EMVListener {

	/**
	 * Lets the cardholder pick an application.
	 *
	 * @param apps the candidate applications (JSON strings), in display order
	 * @return index into apps, or a negative value to cancel
	 */
	int onSelectApp(List apps);

	/**
	 * Called after the card data has been read.
	 *
	 * @return true to go on with the transaction, false to stop it
	 */
	boolean onReadData();

	/**
	 * Asks for a PIN.
	 *
	 * @param type  EMVConstants.EMV_CVM_ONLINE_PIN, EMV_CVM_OFF_PLAIN_PIN or EMV_CVM_OFF_ENCRYPT_PIN
	 * @param times tries left
	 * @return the PIN, or null when this listener does not supply it
	 */
	String onReadPin(int type, int times);

	/**
	 * Sends the transaction online.
	 *
	 * @return the host answer, or null when this listener does not supply it
	 */
	EMVResponse onSubmitData();

	/** The transaction was approved. */
	void onConfirmData();

	/** The transaction has to be reversed. */
	void onReversalData();
}
