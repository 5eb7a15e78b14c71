package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * A delivery address from /UserAllInfo/GetUserInfo (takegoodInfoList).
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String provice;
	private String city;
	private String area;
	private String address;
	private String user_id;
	private String insert_time;
	private String phone;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
