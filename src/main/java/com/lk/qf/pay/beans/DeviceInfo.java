package com.lk.qf.pay.beans;

/**
 * A reader bought by the user, from /GetOrderInfo/GetSNInfo.
 */
public class DeviceInfo {

	private int id;
	private String order_id;
	private String pos_no;
	private int is_activity;
	private int is_back;
	private String add_time;
	private String activity_time;
	private String back_time;
	private String user_id;
	private String activity_code;
	private double back_money;
	private double activity_money;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPos_no() {
		return pos_no;
	}

	public void setPos_no(String pos_no) {
		this.pos_no = pos_no;
	}

	public int getIs_activity() {
		return is_activity;
	}

	public void setIs_activity(int is_activity) {
		this.is_activity = is_activity;
	}

	public void setIs_back(int is_back) {
		this.is_back = is_back;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getBack_time() {
		return back_time;
	}

	public void setBack_time(String back_time) {
		this.back_time = back_time;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getActivity_code() {
		return activity_code;
	}

	public void setActivity_code(String activity_code) {
		this.activity_code = activity_code;
	}

	public void setBack_money(double back_money) {
		this.back_money = back_money;
	}

	public void setActivity_money(double activity_money) {
		this.activity_money = activity_money;
	}
}
