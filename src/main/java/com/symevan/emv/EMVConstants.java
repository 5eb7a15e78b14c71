package com.symevan.emv;

/**
 * Status codes of the EMV kernel as EMVHandler reads them: STATUS_OK is success, negative values
 * end the transaction, positive values are the cardholder verification methods the kernel asks
 * for (numbered as the EMV CVM codes).
 */
public final class EMVConstants {

	/** Step finished without error. */
	public static final int STATUS_OK = 0;

	/** Transaction stopped by the user or by cancel(). */
	public static final int EMV_USER_CANCEL = -1;

	/** The reader is not connected. */
	public static final int EMV_READER_DISCONN = -2;

	/** The card answered with a malformed or unexpected response. */
	public static final int EMV_RSP_ERR = -3;

	/** The card answered 6985 (conditions of use not satisfied). */
	public static final int ICC_RSP_6985 = -4;

	/** The selected application can not be used; select another one. */
	public static final int EMV_RESELECT_APP = -5;

	/** Transaction declined (AAC). */
	public static final int EMV_DENIAL = -6;

	/** Transaction not accepted. */
	public static final int EMV_NOT_ACCEPT = -7;

	/** Plaintext PIN verified by the ICC (CVM code 01). */
	public static final int EMV_CVM_OFF_PLAIN_PIN = 0x01;

	/** Enciphered PIN verified online (CVM code 02). */
	public static final int EMV_CVM_ONLINE_PIN = 0x02;

	/** Enciphered PIN verified by the ICC (CVM code 04). */
	public static final int EMV_CVM_OFF_ENCRYPT_PIN = 0x04;

	/** Application cryptogram type: transaction certificate (offline approval). */
	public static final int EMV_AC_TC = 1;

	/** Host answer: approved. */
	public static final int ONLINE_APPROVE = 0;

	/** Host answer: no valid answer received. */
	public static final int ONLINE_FAILED = 1;

	/** Host answer: declined. */
	public static final int ONLINE_DENIAL = 2;

	private EMVConstants() {
	}
}
