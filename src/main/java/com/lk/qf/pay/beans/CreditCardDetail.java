/*
 * Adds an order amount and a poundage, both kept as text, to the inherited order detail fields.
 */
package com.lk.qf.pay.beans;

import com.lk.qf.pay.golbal.IJFOrderDetail;

public class CreditCardDetail extends IJFOrderDetail {
	
	public String orderAmt;
	public String poundage;
	
}
