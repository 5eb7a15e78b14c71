/*
 * Serializable holder of five public string fields, with no behaviour.
 */
package com.lk.qf.pay.db.entity;

import java.io.Serializable;

public class CarHistory implements Serializable {
	public String phone;
	public String carNum;
	public String frame;
	public String province;
	public String city;
}
