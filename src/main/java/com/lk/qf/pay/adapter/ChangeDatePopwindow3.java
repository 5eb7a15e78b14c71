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
 * Bottom pop-up to pick a day (year, month, day), up to today. On "确定" the listener gets the
 * values as shown, e.g. "2018年", "3月", "5日", and the pop-up closes.
 */
public class ChangeDatePopwindow3 extends PopupWindow implements View.OnClickListener {

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	private static final int FIRST_YEAR = 2015;

	private NumberPicker yearPicker, monthPicker, dayPicker;
	private Button btnSure, btnCancel;
	private OnBirthListener onBirthListener;
	private final Calendar today = Calendar.getInstance();

	public ChangeDatePopwindow3(Context context) {
		this(context, true);
	}

	/**
	 * withDay false leaves out the day picker: the pop-up then picks a month (ChangeDatePopwindow4).
	 */
	protected ChangeDatePopwindow3(Context context, boolean withDay) {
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
		if (withDay) {
			dayPicker = new NumberPicker(context);
			pickers.addView(dayPicker, new LinearLayout.LayoutParams(lp));
			dayPicker.setFormatter(new Suffix("日"));
			dayPicker.setMinValue(1);
			dayPicker.setMaxValue(31);
			dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
			monthPicker.setOnValueChangedListener(change);
		}
		updateRanges();

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Keeps month and day (where there is one) within the chosen year and month, and not after today.
	 */
	private void updateRanges() {
		int year = yearPicker.getValue();
		boolean thisYear = year == today.get(Calendar.YEAR);
		int maxMonth = thisYear ? today.get(Calendar.MONTH) + 1 : 12;
		monthPicker.setMaxValue(maxMonth);
		if (dayPicker == null) {
			return;
		}
		int month = monthPicker.getValue();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (thisYear && month == today.get(Calendar.MONTH) + 1) {
			maxDay = today.get(Calendar.DAY_OF_MONTH);
		}
		dayPicker.setMaxValue(maxDay);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			picked(yearPicker.getValue() + "年", monthPicker.getValue() + "月",
					dayPicker == null ? null : dayPicker.getValue() + "日");
		}
		dismiss();
	}

	protected void picked(String year, String month, String day) {
		if (onBirthListener != null) {
			onBirthListener.onClick(year, month, day);
		}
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
