/*
 * Holds one POS rate option: its code, description and upper limit, all strings behind plain
 * getters and setters.
 */
package com.lk.qf.pay.beans;

public class PosRate {
	// POS费率代号
	private String rateNo;

	// POS费率说明
	private String rateDesc;

	// POS费率上限
	private String rateMaximun;

	public String getRateNo() {
		return rateNo;
	}

	public void setRateNo(String rateNo) {
		this.rateNo = rateNo;
	}

	public String getRateDesc() {
		return rateDesc;
	}

	public void setRateDesc(String rateDesc) {
		this.rateDesc = rateDesc;
	}

	/**
	 * The limit is text; parse it before comparing amounts against it.
	 */
	public String getRateMaximun() {
		return rateMaximun;
	}

	public void setRateMaximun(String rateMaximun) {
		this.rateMaximun = rateMaximun;
	}

}
