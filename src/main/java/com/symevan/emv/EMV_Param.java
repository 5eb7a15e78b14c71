package com.symevan.emv;

/**
 * Terminal parameters for the EMV kernel. Hex strings unless noted.
 */
public class EMV_Param {

	/** Terminal type (tag 9F35) */
	public int terminalType;

	/** Terminal capabilities (tag 9F33), 3 bytes */
	public String capability;

	/** Additional terminal capabilities (tag 9F40), 5 bytes */
	public String exCapability;

	/** Terminal country code (tag 9F1A), 2 bytes */
	public String countryCode;

	/** Transaction currency code (tag 5F2A), 2 bytes */
	public String transCurrCode;

	/** Transaction currency exponent (tag 5F36) */
	public int transCurrExp;
}
