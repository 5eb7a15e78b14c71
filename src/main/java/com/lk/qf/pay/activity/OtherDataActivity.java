/*
 * Lets the user pick a start date and an end date and returns both as yyyy-MM-dd strings. initData
 * fills both fields with today and sets up one DatePicker. Tapping dayText1 or dayText2 sets
 * dayType2, which decides which field the picker's changes write to, and recolours the texts and
 * underline views. The done area parses both strings and returns them as start_time and end_time
 * with RESULT_OK only when the end is not before the start.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.ChangeDate3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OtherDataActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView dayText1;
	private TextView dayText2;
	private TextView monthText;
	private TextView tv_right;
	private TextView titlebar_right;
	private LinearLayout titlebar_back;
	private LinearLayout ll_right;
	private LinearLayout ll_type;
	private LinearLayout dayLayout;
	private LinearLayout monthLayout;
	private TextView tv_title_name;
	private TextView titlebar_title;
	private LinearLayout main;
	private DatePicker datePickerDay;
	private int dayType = 1;
	/**
	 * Starts at 1, so picker changes go to the start date until the end field is tapped.
	 */
	private int dayType2 = 1;
	private ChangeDate3 mChangeBirthDialog;
	private int year1;
	private int month1;
	private int day1;
	private int year2;
	private int month2;
	private int day2;
	private int year3;
	private int month3;
	private int day3;
	private int type=1;
	private View view1;
	private View view2;
	private boolean ischange_1 = false;
	private boolean ischange_2 = false;
	private boolean ischange_3 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.layout_choose_date);
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("其他时间");
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText("完成");
		titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
		titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		ll_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Parsing the shown text rather than the int fields means the result is exactly
				// what the user sees.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {

					Date d1 = sdf.parse(dayText1.getText().toString());
					Date d2 = sdf.parse(dayText2.getText().toString());
					// Equal dates give a difference of 0 and are accepted, so a one-day range is
					// valid; an end one day before the start gives a negative millisecond
					// difference and only a toast.
					if(d2.getTime()-d1.getTime()>=0){
						Intent intent = new Intent();
						intent.putExtra("start_time", dayText1.getText().toString());
						intent.putExtra("end_time", dayText2.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					}else{
					T.ss("日期选择有误");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		});
		datePickerDay = (DatePicker) findView(R.id.datePickerDay);
		dayText1 = (TextView) findView(R.id.dayText1);
		dayText2 = (TextView) findView(R.id.dayText2);
		dayText1.setOnClickListener(this);
		dayText2.setOnClickListener(this);
		dayLayout = (LinearLayout) findView(R.id.dayLayout);
		view2 = findViewById(R.id.view2);
		view1 = findViewById(R.id.view1);

	}

	public void initData() {
		Calendar c = Calendar.getInstance();
		year2 = c.get(Calendar.YEAR);
		year3 = c.get(Calendar.YEAR);
		// Calendar months are 0-based, so the text below adds 1 while month2 and month3 keep the
		// 0-based value here.
		month2 = c.get(Calendar.MONTH);
		month3 = c.get(Calendar.MONTH);
		day2 = c.get(Calendar.DAY_OF_MONTH);
		day3 = c.get(Calendar.DAY_OF_MONTH);
		
		String mon2 = "";
		// Zero-padding keeps the yyyy-MM-dd shape the done handler parses: a 0-based month 2
		// becomes 3 and is written as "03", day 7 as "07", and day 15 stays "15".
		if (month2+1 < 10) {
			mon2 = "0" + (month2+1);
		} else
			mon2 = "" + (month2+1);
		String dat2 = "";
		if (day2< 10) {
			dat2 = "0" + day2;
		} else
			dat2 = "" + day2;
		String mon3 = "";
		if (month3+1 < 10) {
			mon3 = "0" + (month3+1);
		} else
			mon3 = "" + (month3+1);
		String dat3 = "";
		if (day3< 10) {
			dat3 = "0" + day3;
		} else
			dat3 = "" + day3;
		dayText1.setText(year2+"-"+ mon2 + "-" + dat2);
		dayText2.setText(year3+"-"+ mon3 + "-" + dat3);
		
		// The picker starts on today; the listener runs only on changes, so both fields keep
		// today's text until the user scrolls.
		datePickerDay.init(year2, month2, day2, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				// dayType2 selects which of the two date fields the picker edits
				if (dayType2 == 1) {
					year2 = year;
					// From here on, month2 holds the 1-based month, unlike in initData, so it is
					// padded without adding 1 again.
					month2 = monthOfYear + 1;
					day2 = dayOfMonth;

					String mon = "";
					if (month2 < 10) {
						mon = "0" + month2;
					} else
						mon = "" + month2;
					String dat = "";
					if (day2 < 10) {
						dat = "0" + day2;
					} else
						dat = "" + day2;
					dayText1.setText(year2 + "-" + mon + "-" + dat);

					ischange_2 = true;
				} else if (dayType2 == 2) {
					// Same formatting for the end date, written to dayText2.
					year3 = year;
					month3 = monthOfYear + 1;
					day3 = dayOfMonth;

					String mon = "";
					if (month3 < 10) {
						mon = "0" + month3;
					} else
						mon = "" + month3;
					String dat = "";
					if (day3 < 10) {
						dat = "0" + day3;
					} else
						dat = "" + day3;
					
					dayText2.setText(year3 + "-" + mon + "-" + dat);

					ischange_3 = true;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dayText1:
				// Only switches which field later picker changes go to; the picker is not moved to
				// that field's date.
				dayType2 = 1;
				dayText1.setTextColor(getResources().getColor(R.color.blue_app));
				dayText2.setTextColor(getResources().getColor(R.color.gray_text));
				view1.setBackgroundColor(getResources().getColor(R.color.blue_app));
				view2.setBackgroundColor(getResources().getColor(R.color.gray_text));
				break;
			case R.id.dayText2:
				dayType2 = 2;
				dayText2.setTextColor(getResources().getColor(R.color.blue_app));
				dayText1.setTextColor(getResources().getColor(R.color.gray_text));
				view1.setBackgroundColor(getResources().getColor(R.color.gray_text));
				view2.setBackgroundColor(getResources().getColor(R.color.blue_app));
				break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
