/*
 * Serializable card record with bank name, card number, holder, status and a usable flag, read and
 * written directly.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

public class CreditCard implements Serializable{

	public String  bankName;
	public String  cardNo;
	public String  mno;
	public String  name;
	public String shstatus;
	public int canUse  =0 ;
	
}
