package com.lk.qf.pay.beans;

/**
 * One month of accumulated earnings (after tax).
 */
public class LeiJiShouYi {

	private String month;
	private double amount;
	private String profitTime;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setProfitTime(String profitTime) {
		this.profitTime = profitTime;
	}
}
