/*
 * Detail of a single order: purchase counts for two one-day deals, activity name and rebate,
 * receipt status, recipient name, phone, address and postcode, device count, time, project,
 * tracking code and amount. It only holds data; each private field has one getter and one setter
 * that store and return values unchanged. Numeric fields stay 0 and strings stay null until set.
 */
package com.lk.qf.pay.beans;

//订单详情Bean
public class DingdanInfo {

	// 超级一日购(当日一次购)
	private int daily_purchasecount;

	// 超级一日购(首日一次购)
	private int first_purchasecount;

	// 活动名称
	private String activity_name;

	// 活动返利
	private double activity_back;

	// 收货状态
	private String statue;

	// 订单号
	private String order_id;

	// 收货人
	private String takename;

	// 电话
	private String takePhone;

	// 地址
	private String address;

	// 订单数量
	private int pos_count;

	// 订单时间
	private String insert_time;

	// 项目名称
	private String project_name;

	// 淘宝单号
	private String express_code;

	// 订单金额
	private double pos_money;

	// 邮编
	private String zipcode;

	public int getDaily_purchasecount() {
		return daily_purchasecount;
	}

	/**
	 * Counts are plain ints with no range check, so any value, negative included, is stored as
	 * given.
	 */
	public void setDaily_purchasecount(int daily_purchasecount) {
		this.daily_purchasecount = daily_purchasecount;
	}

	public int getFirst_purchasecount() {
		return first_purchasecount;
	}

	public void setFirst_purchasecount(int first_purchasecount) {
		this.first_purchasecount = first_purchasecount;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public double getActivity_back() {
		return activity_back;
	}

	/**
	 * The rebate is a double kept apart from pos_money; nothing here ties the two or subtracts one
	 * from the other.
	 */
	public void setActivity_back(double activity_back) {
		this.activity_back = activity_back;
	}

	/**
	 * Receipt status is text, unlike the int order_statue in the list bean, so the two are not
	 * directly comparable.
	 */
	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTakename() {
		return takename;
	}

	public void setTakename(String takename) {
		this.takename = takename;
	}

	public String getTakePhone() {
		return takePhone;
	}

	public void setTakePhone(String takePhone) {
		this.takePhone = takePhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getExpress_code() {
		return express_code;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public double getPos_money() {
		return pos_money;
	}

	/**
	 * The amount is stored as a double exactly as given; no rounding to cents is applied.
	 */
	public void setPos_money(double pos_money) {
		this.pos_money = pos_money;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

}
