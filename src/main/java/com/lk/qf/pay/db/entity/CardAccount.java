/*
 * Plain holder of three public string fields, with no behaviour.
 */
package com.lk.qf.pay.db.entity;

public class CardAccount {
	public String phone;
	public String cardNum;
	public String accountName;
}
