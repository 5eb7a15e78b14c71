/*
 * Plain holder of five public string fields, with no behaviour.
 */
package com.lk.qf.pay.db.entity;

public class WZJFDetail {
	public String orderNo;
	public String carNum;
	public String frame;
	public String province;
	public String city;
}
