/*
 * Order record whose amounts (counterFee, fine, lateFee, total) are strings and whose int state
 * pairs with the STATE_ constants 1 to 3.
 */
package com.lk.qf.pay.db.entity;

public class WZJFOrder {
	public static final int STATE_ING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public String counterFee;	//服务费明细
	public String fine; 	//罚款
	public String lateFee; 	//滞纳金
	
	public String total;
	public String orderNo;
	public String jfNo;
	public int state;
	

}
