/*
 * Holds two deposit-device counts, the user's own and partners', as ints that stay 0 until set;
 * the getters and setters do no validation.
 */
package com.lk.qf.pay.beans;

public class DeviceStatistics {
	// 我的押金设备统计
	private int my_device_num;

	// 伙伴押金设备统计
	private int huoban_device_num;

	public int getMy_device_num() {
		return my_device_num;
	}

	public void setMy_device_num(int my_device_num) {
		this.my_device_num = my_device_num;
	}

	public int getHuoban_device_num() {
		return huoban_device_num;
	}

	public void setHuoban_device_num(int huoban_device_num) {
		this.huoban_device_num = huoban_device_num;
	}

}
