/*
 * Plain holder of three public strings: phone, inCardNum and orderNo.
 */
package com.lk.qf.pay.db.entity;

public class TransferHistory {
	public String phone;
	public String inCardNum;
	public String orderNo;
}
