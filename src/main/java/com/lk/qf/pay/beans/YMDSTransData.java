/*
 * Holds the fields of one order request listed in the comment below, all as Strings with plain
 * accessors. It is Serializable, so it can be written out whole.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

public class YMDSTransData implements Serializable{

	/**
	 * 1.订单编号
	 * prdordNo
	 * 2.商户编号
	 * merchantNo
	 * 3.订单金额
	 * orderAmt
	 * 4.商户名称
	 * merchantName
	 * 5.回调地址
	 * callBack
	 * 6.签名
	 * sign
	 * 7.私有域
	 * privateData
	 * */
	private String prdordNo;
	private String  merchantNo;
	/**
	 * Kept as text; no unit or number format is checked here.
	 */
	private String orderAmt;
	private String merchantName;
	private String callBack;
	/**
	 * Stored as given: nothing in this class computes or verifies the signature against the other
	 * fields.
	 */
	private String sign;
	private String privateData;
	public String getPrdordNo() {
		return prdordNo;
	}
	public void setPrdordNo(String prdordNo) {
		this.prdordNo = prdordNo;
	}
	public String getMerchantNo() {
		return merchantNo;
	}
	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}
	public String getOrderAmt() {
		return orderAmt;
	}
	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getCallBack() {
		return callBack;
	}
	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPrivateData() {
		return privateData;
	}
	public void setPrivateData(String privateData) {
		this.privateData = privateData;
	}

}
