package com.symevan.emv;

/**
 * The host's answer to an online EMV transaction.
 */
public class EMVResponse {

	/** EMVConstants.ONLINE_APPROVE, ONLINE_DENIAL or ONLINE_FAILED */
	private int status;

	/** Authorisation response code (tag 8A), 4 hex digits */
	private String arc;

	/** Issuer authentication data (tag 91), hex */
	private String iad;

	/** Issuer scripts (tags 71/72), hex */
	private String script;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getARC() {
		return arc;
	}

	public void setARC(String arc) {
		this.arc = arc;
	}

	public String getIAD() {
		return iad;
	}

	public void setIAD(String iad) {
		this.iad = iad;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
