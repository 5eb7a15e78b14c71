package com.lk.qf.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * Bottom pop-up to pick a month (year, month), up to the current month. On "确定" the listener
 * gets the values as shown, e.g. "2018年", "3月", and the pop-up closes.
 */
public class ChangeDatePopwindow4 extends PopupWindow implements View.OnClickListener {

	public interface OnBirthListener {
		void onClick(String year, String month);
	}

	private static final int FIRST_YEAR = 2015;

	private NumberPicker yearPicker, monthPicker;
	private Button btnSure, btnCancel;
	private OnBirthListener onBirthListener;
	private final Calendar today = Calendar.getInstance();

	public ChangeDatePopwindow4(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnCancel = new Button(context);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(this);
		btnSure = new Button(context);
		btnSure.setText("确定");
		btnSure.setOnClickListener(this);
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnSure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		pickers.setGravity(Gravity.CENTER);
		pickers.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		yearPicker = new NumberPicker(context);
		monthPicker = new NumberPicker(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		pickers.addView(yearPicker, lp);
		pickers.addView(monthPicker, new LinearLayout.LayoutParams(lp));
		root.addView(pickers);

		int year = today.get(Calendar.YEAR);
		yearPicker.setMinValue(Math.min(FIRST_YEAR, year));
		yearPicker.setMaxValue(year);
		yearPicker.setFormatter(new Suffix("年"));
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setValue(year);
		monthPicker.setFormatter(new Suffix("月"));
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateRanges();
			}
		};
		yearPicker.setOnValueChangedListener(change);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(today.get(Calendar.MONTH) + 1);
		updateRanges();

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Keeps the month within the chosen year and not after the current month.
	 */
	private void updateRanges() {
		boolean thisYear = yearPicker.getValue() == today.get(Calendar.YEAR);
		monthPicker.setMaxValue(thisYear ? today.get(Calendar.MONTH) + 1 : 12);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure && onBirthListener != null) {
			onBirthListener.onClick(yearPicker.getValue() + "年",
					monthPicker.getValue() + "月");
		}
		dismiss();
	}

	private static class Suffix implements NumberPicker.Formatter {
		private final String suffix;

		Suffix(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public String format(int value) {
			return value + suffix;
		}
	}
}
