/*
 * Holds one history entry of date, amount and flag, all strings set by the constructor but left
 * public and writable afterward.
 */
package com.lk.qf.pay.beans;

public class ZWTTradeHistory {
	public String date;
	public String amount;
	public String flag;

	public ZWTTradeHistory(String date, String amount, String flag) {
		this.date = date;
		this.amount = amount;
		this.flag = flag;
	}

}
