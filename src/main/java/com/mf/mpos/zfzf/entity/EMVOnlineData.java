package com.mf.mpos.zfzf.entity;

/**
 * The host's answer to an online chip-card request, to give back to the card: the response code
 * ("00" approved) and the answer's EMV data (field 55 of the reply) as hex.
 */
public class EMVOnlineData {

	private String responseCode;
	private String onlineData;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getOnlineData() {
		return onlineData;
	}

	public void setOnlineData(String onlineData) {
		this.onlineData = onlineData;
	}

}
