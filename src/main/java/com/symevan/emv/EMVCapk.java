package com.symevan.emv;

/**
 * A certification authority public key, handed to the EMV kernel for offline data
 * authentication. Values are hex strings.
 */
public class EMVCapk {

	/** Key index (tag 8F) */
	private byte keyID;

	/** Registered application provider identifier, 5 bytes */
	private String rid;

	/** Public key exponent */
	private String exponent;

	/** Public key modulus */
	private String modul;

	/** SHA-1 checksum over RID, index, modulus and exponent, 20 bytes */
	private String checkSum;

	public EMVCapk(byte keyID, String rid, String exponent, String modul, String checkSum) {
		this.keyID = keyID;
		this.rid = rid;
		this.exponent = exponent;
		this.modul = modul;
		this.checkSum = checkSum;
	}

	public byte getKeyID() {
		return keyID;
	}

	public String getRID() {
		return rid;
	}

	public String getExponent() {
		return exponent;
	}

	public String getModul() {
		return modul;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}
