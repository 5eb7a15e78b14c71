/*
 * Plain order record whose fields, including amount, poundage and status, are all strings, so any
 * arithmetic or comparison must parse them first.
 */
package com.lk.qf.pay.db.entity;

public class CreditCardOrder {
	public String phoneNo;
	public String orderNo;
	public String merchantId;
	public String debitAccount;
	public String debitName;
	public String creditAccount;
	public String creditName;
	public String amount;
	public String poundage;
	public String amountRepay;
	public String payTime;
	public String payNo;
	public String orderStatus;
}
