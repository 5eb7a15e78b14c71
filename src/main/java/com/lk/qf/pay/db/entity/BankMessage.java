/*
 * Plain holder grouping a phone value with a message and its code.
 */
package com.lk.qf.pay.db.entity;

public class BankMessage {
	public String phone;
	public String message;
	public String messageCode;
}
