package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * One trade row of the TRADE_INFO list (amounts already in yuan); passed to QianGouDanActivity
 * as the "data" extra.
 */
public class TradeListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String amount;
	private String payResult;
	private String orderNo;
	private String T0RequestTime;
	private String payTime;
	private String orderStatus;
	private String t0ClearTime;
	private String orderAmt;
	private String cardNo;
	private String phoneNo;
	private String tid;
	private String merchantName;
	private String receiveTime;
	private String jsbz;
	private String payNo;
	private String merchantId;
	private String afterpayResult;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayResult() {
		return payResult;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setT0RequestTime(String T0RequestTime) {
		this.T0RequestTime = T0RequestTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setT0ClearTime(String t0ClearTime) {
		this.t0ClearTime = t0ClearTime;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public void setJsbz(String jsbz) {
		this.jsbz = jsbz;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setAfterpayResult(String afterpayResult) {
		this.afterpayResult = afterpayResult;
	}
}
