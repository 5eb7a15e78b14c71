/*
 * Holds one row of statistics: activation, order and POS counts as ints, a level number and name,
 * a person's name and phone, money, add and return times and amounts, flags and two child counts.
 * Each value sits behind a plain getter and setter that stores it unchanged. Unlike TradeBean it
 * is not Serializable and its fields are private.
 */
package com.lk.qf.pay.beans;

public class TradeData {
	/**
	 * The three counters are ints and default to 0 when unset. directCount and childCount below
	 * are Strings and default to null, so callers must handle both forms.
	 */
	private int activeNum;
	private int orderNum;
	private int posNum;
	private String levelNo;
	private String levelName;
	/**
	 * Flag-like values (is_agent, is_activity, is_back) are plain Strings; no allowed values are
	 * enforced here.
	 */
	private String is_agent;
	private String type;
	private String name;
	private String phone;
	/**
	 * money and back_money are text, so any arithmetic on them needs parsing by the caller.
	 */
	private String money;
	private String add_time;
	private String is_activity;
	private String is_back;
	private String back_time;
	private String back_money;
	private String directCount;
	private String childCount;
	
	public int getActiveNum() {
		return activeNum;
	}
	public void setActiveNum(int activeNum) {
		this.activeNum = activeNum;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public int getPosNum() {
		return posNum;
	}
	public void setPosNum(int posNum) {
		this.posNum = posNum;
	}
	public String getLevelNo() {
		return levelNo;
	}
	public void setLevelNo(String levelNo) {
		this.levelNo = levelNo;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getIs_agent() {
		return is_agent;
	}
	public void setIs_agent(String is_agent) {
		this.is_agent = is_agent;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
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
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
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
	public String getDirectCount() {
		return directCount;
	}
	public void setDirectCount(String directCount) {
		this.directCount = directCount;
	}
	public String getChildCount() {
		return childCount;
	}
	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}
	
	
}
