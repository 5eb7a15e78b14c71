/*
 * One entry in an order list: project, status code, delivery fields, user, amount, activity code,
 * device count, time and order id. Every field is private and reached only through its getter and
 * setter, which pass values in and out without checks or conversion.
 */
package com.lk.qf.pay.beans;

//订单列表Bean
public class Dingdan {

	private String project_name;

	/**
	 * Status is a raw int; this class defines no meaning for its values and accepts any number.
	 */
	private int order_statue;

	// 领取商品
	private String express_code;

	// 领取商品
	private String express;

	// 领取商品
	private int take_goodId;

	/**
	 * Owner of the order, kept as a string.
	 */
	private String user_id;

	// 订单金额
	private double pos_money;

	// 活动CODE
	private String activity_code;

	// 码刷数量
	private int pos_count;

	// 订单时间
	private String insert_time;

	// 订单号
	private String order_id;

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public int getOrder_statue() {
		return order_statue;
	}

	public void setOrder_statue(int order_statue) {
		this.order_statue = order_statue;
	}

	public String getExpress_code() {
		return express_code;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public int getTake_goodId() {
		return take_goodId;
	}

	public void setTake_goodId(int take_goodId) {
		this.take_goodId = take_goodId;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * The amount is a double, so cents may not be exact; round or format before display or
	 * comparison.
	 */
	public double getPos_money() {
		return pos_money;
	}

	public void setPos_money(double pos_money) {
		this.pos_money = pos_money;
	}

	public String getActivity_code() {
		return activity_code;
	}

	public void setActivity_code(String activity_code) {
		this.activity_code = activity_code;
	}

	public int getPos_count() {
		return pos_count;
	}

	public void setPos_count(int pos_count) {
		this.pos_count = pos_count;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
