package com.symevan.emv;

/**
 * An entry of the issuer public key certificate revocation list, handed to the EMV kernel.
 * Values are hex strings.
 */
public class EMVRevoc {

	/** CA public key index the certificate was signed with */
	private byte ucIndex;

	/** Registered application provider identifier, 5 bytes */
	private String ucRID;

	/** Serial number of the revoked certificate, 3 bytes */
	private String ucCertSn;

	public EMVRevoc(byte ucIndex, String ucRID, String ucCertSn) {
		this.ucIndex = ucIndex;
		this.ucRID = ucRID;
		this.ucCertSn = ucCertSn;
	}

	public byte getUCIndex() {
		return ucIndex;
	}

	public String getUCRID() {
		return ucRID;
	}

	public String getUCCertSn() {
		return ucCertSn;
	}
}
