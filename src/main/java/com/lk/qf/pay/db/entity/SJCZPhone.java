/*
 * Plain pair of public strings, userPhone and SJCZPhone, with no behaviour.
 */
package com.lk.qf.pay.db.entity;

public class SJCZPhone {
	public String userPhone;
	public String SJCZPhone;
}
