/*
 * Detail record extending IJFOrderDetail; its int state pairs with the three STATE_ constants,
 * which run from 1 to 3.
 */
package com.lk.qf.pay.db.entity;

import com.lk.qf.pay.golbal.IJFOrderDetail;

public class SJCZDetail extends IJFOrderDetail {
	public static final int STATE_ING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public String orderNo;
	public String phone;
	public String price;
	public String time;
	public String amount;
	public int state;
}
