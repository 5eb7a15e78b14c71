/*
 * Plain holder of public string fields, all unset until assigned, with no behaviour or validation.
 */
package com.lk.qf.pay.db.entity;

public  class BankMessageParse {
	public  String phone;
	public  String bankName;
	public  String tradeNum;
	public  String balance;
	public  String cardtype;
	public  String tail;
	public  String tradeTime;
	public  String BankCode;
	public  String tradeType;
	public  String MessageCode;//短信状态
	public  String tradeContent;
}
