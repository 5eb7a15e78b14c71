/*
 * Plain serializable record of public fields, with cardType as the only integer field.
 */
package com.lk.qf.pay.db.entity;

import java.io.Serializable;

public class BankAccount implements Serializable{
	public String phone;
	public String name;
	public String bankName;
	public String mainCard;
	public String relateCard;
	public int cardType;
}
