package com.lk.qf.pay.adapter;

import android.content.Context;

/**
 * Bottom pop-up to pick a month (year, month), up to the current month. On "确定" the listener
 * gets the values as shown, e.g. "2018年", "3月", and the pop-up closes.
 */
public class ChangeDatePopwindow4 extends ChangeDatePopwindow3 {

	public interface OnBirthListener {
		void onClick(String year, String month);
	}

	private OnBirthListener onMonthListener;

	public ChangeDatePopwindow4(Context context) {
		super(context, false);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onMonthListener = onBirthListener;
	}

	@Override
	protected void picked(String year, String month, String day) {
		if (onMonthListener != null) {
			onMonthListener.onClick(year, month);
		}
	}
}
