/*
 * Shows the total amount and number of trades for a date range passed in by the caller. onCreate
 * reads four extras: start_time and end_time in yyyyMMdd for the query, start_times and end_times
 * as display labels. gethuizong posts the range to the summary endpoint and, on success, stores
 * the count and sum in fields that the handler formats on the main thread.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 交易汇总界面
public class TradeHuiZongActivity extends BaseActivity {

	private Context context;
	private LinearLayout titlebar_back;
	private TextView titlebar_title;
	private TextView tv_start_time;// 开始时间
	private TextView tv_end_time;// 结束时间
	private TextView tv_ljjye;// 总金额
	private TextView tv_ljjybs;// 总笔数
	private String start_time;
	private String end_time;
	private String start_times;
	private String end_times;
	/**
	 * Filled from the server's "cnt" and "sum" through optInt, which yields 0 for missing fields;
	 * they stay 0 when the request fails.
	 */
	int trade_count = 0;
	int trade_sum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_huizong);
		context = this;
		initView();
		if (getIntent() != null) {
			start_time = getIntent().getStringExtra("start_time");
			end_time = getIntent().getStringExtra("end_time");
			start_times = getIntent().getStringExtra("start_times");
			end_times = getIntent().getStringExtra("end_times");
			tv_start_time.setText(start_times);
			tv_end_time.setText(end_times);
		}
		// A ParseException from an end_time not in yyyyMMdd form is printed here and no request is
		// sent.
		try {
			gethuizong();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		try {
			titlebar_title = (TextView) findView(R.id.titlebar_title);
			titlebar_title.setText("交易汇总");
			titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
			titlebar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			tv_start_time = (TextView) findView(R.id.tv_start_time);
			tv_end_time = (TextView) findView(R.id.tv_end_time);
			tv_ljjye = (TextView) findView(R.id.tv_ljjye);
			tv_ljjybs = (TextView) findView(R.id.tv_ljjybs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gethuizong() throws ParseException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time_start", start_time);
		// end_time is moved one day forward before sending, so the last day of a month becomes the
		// first day of the next; time_start is sent unchanged.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date date = df.parse(end_time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String time = sdf.format(date);
		map.put("time_end", time);

		map.put("pageNum", 0);
		MyHttpClient.post(this, Urls.TRADE_HUI_ZONG, map,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.i("jin", "[交易汇总查询]" + new String(responseBody));
						try {
							BasicResponse res = new BasicResponse(responseBody,
									context).getResult();
							// Only a successful BasicResponse posts the display update; an error
							// shows its message and code and leaves the views as they were.
							if (res.isSuccess()) {
								Logger.d("交易汇总查询" + res.getJsonBody().toString());
								JSONObject obj = res.getJsonBody();
								trade_count = obj.optInt("cnt");
								trade_sum = obj.optInt("sum");
								Message message = Message.obtain();
								message.what = 1;
								handler.sendMessage(message);
							} else {
								T.ss(res.getMsg() + "\n错误码:"
										+ res.getRSPCOD());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showDialog(error.getMessage());
					}

					@Override
					public void onStart() {
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}
				});
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					// 格式化金额显示样式
					DecimalFormat format = new DecimalFormat("0.00");
					tv_ljjye.setText(format.format(new Double(AmountUtils
							.changeFen2Yuan(trade_sum + ""))));
					tv_ljjybs.setText(trade_count + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

}
