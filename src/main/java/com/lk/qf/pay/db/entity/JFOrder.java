/*
 * Serializable order record whose payState and orderType ints pair with the constants declared
 * here; the fields accept any int, since nothing in the class restricts them.
 */
package com.lk.qf.pay.db.entity;

import java.io.Serializable;

public class JFOrder implements Serializable {
	public static final int PAY_STATE_FAIL = 0;
	public static final int PAY_STATE_SUCCESS = 1;
	public static final int ORDER_TYPE_WZJF = 1;
	public static final int ORDER_TYPE_SJCZ = 2;
	public String phone;
	public String orderNo;
	public String merchantNo;
	public String payNo;
	public String payTime;
	public String amount;
	public int orderType;
	public int payState;
}
