/*
 * Shows the logged-in user's cumulative after-tax earnings and a month-by-month list. onCreate
 * builds the views, then getData requests the profit info for the account phone and parses the
 * total and the detail entries into totalAmount and list_ljsy. Those two fields are written in the
 * HTTP callback and read by the handler. After a successful parse the callback posts message 1,
 * and handleMessage then fills the year label, the formatted total, and either the list adapter or
 * the empty-state layout.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.DingdanAdapter;
import com.lk.qf.pay.adapter.LeiJiAdapter;
import com.lk.qf.pay.beans.LeiJiShouYi;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月收益列表
 */
public class LeiJiAmountActivity extends BaseActivity implements OnClickListener {
	private CommonTitleBar title;
	public PullToRefreshScrollView mPullRefreshListView;
	private MyListView mlistview2;
	private Context context;
	private LeiJiAdapter mAdapter2;
	private DingdanAdapter mAdapter;
	/**
	 * Starts empty so that size() checks in the handler and initAdapter work before any data
	 * arrives; parsing replaces it with a new list instead of appending.
	 */
	private List<LeiJiShouYi> list_ljsy = new ArrayList<LeiJiShouYi>();
	private LinearLayout ll_zwsj;
	private TextView tv_ljsy;
	private TextView tv_year;
	MerchantInfoTools merchantInfoTools;
	/**
	 * After-tax total from the last successful response; it is read only by the handler on message
	 * 1.
	 */
	private double totalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leijishouyi_list);
		context = this;
		initView();

	}

	private void initView() {
		try {
			title = (CommonTitleBar) findView(R.id.titlebar_banklist);
			title.setActName("累计收益").setCanClickDestory(this, true);
			title.btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LeiJiAmountActivity.this.finish();
				}
			});
			ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
			mlistview2 = (MyListView) findViewById(R.id.mlv2);
			tv_ljsy =(TextView) findViewById(R.id.tv_ljsy);
			tv_year =(TextView) findViewById(R.id.tv_year);

			// Called last because the response handling writes to tv_year, tv_ljsy, ll_zwsj and
			// mlistview2, which must already be looked up.
			getData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 填充列表
	 */
	private void initAdapter() {
		// With no entries the empty-state layout is shown and no adapter is set on the list.
		if (list_ljsy.size() > 0) {
			ll_zwsj.setVisibility(View.GONE);
			WindowManager wm = this.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();

			mAdapter2 = new LeiJiAdapter(this, list_ljsy, width);
			mlistview2.setAdapter(mAdapter2);
		} else {
			ll_zwsj.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 网络请求
	 */
	private void getData() {
		try {
			String url ="http://203.0.113.10:8049/GetProfit/GetProfitInfo?phone="+MApplication.getInstance().getUser_2().uAccount;
			            MyHttpClient.get3(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.i("jin", "获取用户分润历史数据 " + new String(responseBody));
					try {
						String content = new String(responseBody);
						Logger.json(content);
						JSONObject jsonObject = new JSONObject(content);
						// A code of 0 means success; any other code shows the server's message as
						// a toast and posts nothing to the handler.
						if (jsonObject.optInt("code") == 0) {

							JSONObject jsonObject1 = jsonObject.getJSONObject("data");

							if (jsonObject1 != null) {

								// optDouble yields NaN when the key is missing, and NaN > 0 is
								// false, so the handler then shows "0.00".
								totalAmount = jsonObject1.optDouble("totalAmountAfterTax");
								// getJSONArray throws if "detail" is absent. The outer catch
								// swallows that, so message 1 is not sent, while onFinish still
								// dismisses the loading dialog.
								JSONArray jsonArray = jsonObject1.getJSONArray("detail");
								if (jsonArray != null && jsonArray.length() > 0) {
									list_ljsy = new ArrayList<LeiJiShouYi>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = (JSONObject) jsonArray.get(i);
										if (object != null) {
											LeiJiShouYi cb = new LeiJiShouYi();
											cb.setMonth(object.optString("month"));
											cb.setAmount(object.optDouble("amountAferTax"));
											cb.setProfitTime(object.optString("profitTime"));
											// Only positive amounts are kept; zero, negative or
											// missing (NaN) amounts are dropped, so a response
											// whose entries are all zero ends in the empty-state
											// view.
											if(cb.getAmount() > 0) {
												list_ljsy.add(cb);
											}
										}
									}
								}
								// Sent even when the detail array is empty, so the total is still
								// shown alongside the empty-state layout.
								handler.sendEmptyMessage(1);
							} else {
								T.ss("数据为空");
							}
						} else {
							T.ss(jsonObject.optString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showDialog(error.getMessage());
				}

				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissLoadingDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the thread creating the activity; it acts on
	 * what == 1 only.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			try {
				if (what == 1) {
					// The year comes from the first kept entry's month, taking its first four
					// characters. It is skipped for empty or literal "null" months, and a shorter
					// string throws in substring, which the catch below absorbs.
					if (list_ljsy.size() > 0
							&& !TextUtils.isEmpty(list_ljsy.get(0).getMonth())
							&& list_ljsy.get(0).getMonth() != null
							&& !list_ljsy.get(0).getMonth().equals("null")) {
						tv_year.setText(list_ljsy.get(0).getMonth().substring(0, 4) + "年");

					}

					// 获取累计写入
					if (totalAmount > 0) {
						// The pattern groups thousands and forces two decimals, e.g. 1234.5 gives
						// "1,234.50"; with no required integer digit, 0.5 gives ".50".
						tv_ljsy.setText(new DecimalFormat("###,###.00").format(totalAmount));
					} else {
						tv_ljsy.setText("0.00");
					}

					initAdapter();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Only btn_disconnect is matched, and it does nothing; every other id falls to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.btn_disconnect:

			break;
		}

	}
}
