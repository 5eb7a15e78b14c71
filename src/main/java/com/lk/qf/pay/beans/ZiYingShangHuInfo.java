/*
 * Holds one merchant entry: name, phone, activity and return flags, add and return times and
 * return amount, each a String behind a plain getter and setter. These seven fields share names
 * and types with fields of TradeData, but nothing copies values between the two classes.
 */
package com.lk.qf.pay.beans;

public class ZiYingShangHuInfo {
	private String name;
	private String phone;
	private String is_activity;
	private String is_back;
	private String add_time;
	private String back_time;
	private String back_money;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getIs_activity() {
		return is_activity;
	}
	public void setIs_activity(String is_activity) {
		this.is_activity = is_activity;
	}
	public String getIs_back() {
		return is_back;
	}
	public void setIs_back(String is_back) {
		this.is_back = is_back;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getBack_time() {
		return back_time;
	}
	public void setBack_time(String back_time) {
		this.back_time = back_time;
	}
	public String getBack_money() {
		return back_money;
	}
	public void setBack_money(String back_money) {
		this.back_money = back_money;
	}
	
	
	
	
}
