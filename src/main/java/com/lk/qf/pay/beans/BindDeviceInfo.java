package com.lk.qf.pay.beans;

/**
 * A terminal bound to the user's account, from BIND_DEVICE_LIST (termList[].termNo).
 */
public class BindDeviceInfo {

	private String termNo;// 终端号(SN)

	public String getTermNo() {
		return termNo;
	}

	public void setTermNo(String termNo) {
		this.termNo = termNo;
	}
}
