/*
 * Shows a traffic-fine payment order for the user to confirm, then submits it in two chained
 * server calls. The PayOrder comes from the launching intent. initData copies its area, plate,
 * frame number, total, fees and per-item list into the views. Tapping the confirm button calls
 * getOrderNo, which fetches an order number. Only on success does it call submitOrder, which posts
 * the amounts and item details; only when that succeeds too does goToNext open WZJFByBlueActivity.
 * The order number, pay number and amount are kept in the shared PosData object along the way.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.WZJFByBlueActivity;
import com.lk.qf.pay.adapter.PayInfoAdapter2;
import com.lk.qf.pay.beans.PayInfo;
import com.lk.qf.pay.beans.PayOrder;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen; it handles its own clicks, and only the confirm button is registered with
 * it.
 */
public class WZJFOrderConfirmActivity extends BaseActivity implements
		OnClickListener {

	private CommonTitleBar title;
	TextView xieyi;
	TextView areaText, carNumText, frameNumText, totalText;
	TextView tip1Text;
	TextView okbutton;

	/**
	 * Read from the "IJFOrderDetail" intent extra; stays null when there are no extras, and then
	 * the confirm button sends nothing.
	 */
	PayOrder payOrder;
	ListView list;
	PayInfoAdapter2 adapter2;
	/**
	 * Filled by getOrderNo before submitOrder runs, and sent there as prdordNo.
	 */
	public String orderNo;
	public String payNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	public void initView() {
		// 设置标题
		title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("订单确认").setCanClickDestory(this, true);

		xieyi = (TextView) findViewById(R.id.xieyi);
		// setFlags replaces the whole paint flag set, so anti-aliasing is switched back on in the
		// next line.
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xieyi.getPaint().setAntiAlias(true);// 抗锯齿
		areaText = (TextView) findViewById(R.id.areaText);
		carNumText = (TextView) findViewById(R.id.carNumText);
		frameNumText = (TextView) findViewById(R.id.frameNumText);
		totalText = (TextView) findViewById(R.id.totalText);
		tip1Text = (TextView) findViewById(R.id.tip1Text);
		okbutton = (TextView) findViewById(R.id.okbutton);
		okbutton.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
	}

	public void initData() {

		if (getIntent().getExtras() != null) {
			payOrder = (PayOrder) getIntent().getSerializableExtra(
					"IJFOrderDetail");
			if (payOrder != null) {
				// Province and city are shown only when both are present; equal values are shown
				// once, e.g. "A","A" gives "A" and "A","B" gives "AB".
				if (!TextUtils.isEmpty(payOrder.provice)
						&& !TextUtils.isEmpty(payOrder.city)) {
					if (payOrder.provice.equals(payOrder.city)) {
						areaText.setText(payOrder.city);
					} else {
						areaText.setText(payOrder.provice + payOrder.city);
					}
				}
				if (!TextUtils.isEmpty(payOrder.carNum)) {
					carNumText.setText(payOrder.carNum);
				}
				if (!TextUtils.isEmpty(payOrder.frame)) {
					frameNumText.setText(payOrder.frame);
				}
				if (!TextUtils.isEmpty(payOrder.totalMoney)) {
					totalText.setText(payOrder.totalMoney);
				}
				// Builds the fee note; an empty late fee prints as 0 and an empty handling fee as
				// 0.00, e.g. late fee "5" with no handling fee gives "含滞纳金5元，手续费0.00元".
				StringBuffer sb = new StringBuffer();
				if (!TextUtils.isEmpty(payOrder.totalLatefee)) {
					sb.append("含滞纳金" + payOrder.totalLatefee + "元，");
				} else {
					sb.append("含滞纳金" + 0 + "元，");
				}
				if (!TextUtils.isEmpty(payOrder.totalCounterfee)) {
					sb.append("手续费" + payOrder.totalCounterfee + "元");
				} else {
					sb.append("手续费0.00元");
				}
				tip1Text.setText(sb.toString());
				// The item list gets an adapter only when the order has at least one item.
				if (payOrder.orderList.size() > 0) {
					adapter2 = new PayInfoAdapter2(this, payOrder.orderList);
					list.setAdapter(adapter2);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbutton:
			if (payOrder != null) {
				getOrderNo();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * First request, for an order number. On RSPCOD 000000 it saves orderNo in PosData and goes
	 * straight on to submitOrder. Codes 888888, 888889 and 900001 go to ResponseUtil; any other
	 * code shows RSPMSG with the code. A JSON error is only printed, so the flow stops silently.
	 */
	public void getOrderNo() {
		showLoadingDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("merchantNo", "YOUR_MERCHANT_NO");
		MyHttpClient.post(this, Urls.ORDER_NUM_JF, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							Logger.json(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject REP_BODY = jsonObject
										.getJSONObject("REP_BODY");
								if (REP_BODY.getString("RSPCOD").equals(
										"000000")) {
									orderNo = REP_BODY.optString("orderNo");
									PosData.getPosData()
											.setPrdordNo(orderNo);
									submitOrder();
								} else if (REP_BODY.getString("RSPCOD").equals(
										"888888")
										|| REP_BODY.getString("RSPCOD").equals(
												"888889")
										|| REP_BODY.getString("RSPCOD").equals(
												"900001")) {
									ResponseUtil.response(
											WZJFOrderConfirmActivity.this,
											REP_BODY.getString("RSPCOD"));
								} else {
									showDialog(REP_BODY.getString("RSPMSG")
											+ "\n错误码:"
											+ REP_BODY.getString("RSPCOD"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs after either the success or the failure callback, so the loading
						// dialog is closed on both paths.
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.showCustomeShort(
								WZJFOrderConfirmActivity.this, "网络错误");
					}
				});
	}

	/**
	 * Second request, which needs orderNo from getOrderNo. payAmt and orderAmt are both the order
	 * total passed through AmountUtils.changeY2F. The car number and frame number go as carNo and
	 * carSerailNo.
	 */
	public void submitOrder() {
		showLoadingDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("payAmt", AmountUtils.changeY2F(payOrder.totalMoney));
		params.put("orderAmt", AmountUtils.changeY2F(payOrder.totalMoney));
		params.put("prdordNo", orderNo);
		params.put("merchantNo", "YOUR_MERCHANT_NO");
		params.put("carNo", payOrder.carNum);
		params.put("carSerailNo", payOrder.frame);

		// One detail map per PayInfo, in list order; the "details" key is left out when the list
		// is null or empty.
		if (payOrder.orderList != null && payOrder.orderList.size() > 0) {
			ArrayList<HashMap<String, String>> details = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < payOrder.orderList.size(); i++) {
				PayInfo temp = payOrder.orderList.get(i);
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("violationNo", temp.num);
				// Each fee field is turned into a string first so it can go through the same
				// changeY2F conversion as the total.
				info.put("amountFents",
						AmountUtils.changeY2F(String.valueOf(temp.fine)));
				info.put("overdue",
						AmountUtils.changeY2F(String.valueOf(temp.lateFee)));
				info.put("poundage",
						AmountUtils.changeY2F(String.valueOf(temp.counterFee)));
				details.add(info);
			}
			params.put("details", details);
		}

		MyHttpClient.post(WZJFOrderConfirmActivity.this, Urls.SUBMIT_ORDER_JF,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							Logger.json(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject REP_BODY = jsonObject
										.getJSONObject("REP_BODY");
								if (REP_BODY.getString("RSPCOD").equals(
										"000000")) {
									// The pay number and amount are stored in PosData beside the
									// prdordNo saved earlier, before moving on.
									payNo = REP_BODY.optString("payNo");
									PosData.getPosData().setPayNo(payNo);
									PosData.getPosData().setPayAmt(
											AmountUtils
													.changeY2F(payOrder.totalMoney));
									goToNext();
								} else if (REP_BODY.getString("RSPCOD").equals(
										"888888")
										|| REP_BODY.getString("RSPCOD").equals(
												"888889")
										|| REP_BODY.getString("RSPCOD").equals(
												"900001")) {
									ResponseUtil.response(
											WZJFOrderConfirmActivity.this,
											REP_BODY.getString("RSPCOD"));
								} else {
									showDialog(REP_BODY.getString("RSPMSG")
											+ "\n错误码:"
											+ REP_BODY.getString("RSPCOD"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The dialog is also dismissed in onFinish; dismissing here as well closes
						// it before the error toast.
						dismissLoadingDialog();
						T.showCustomeShort(
								WZJFOrderConfirmActivity.this, "网络错误");
					}
				});
	}

	/**
	 * 跳转到下一步
	 */
	public void goToNext() {
		// Passes the same PayOrder under the same key, and finishes so that going back does not
		// return to this confirmation.
		startActivity(new Intent(this, WZJFByBlueActivity.class).putExtra(
				"IJFOrderDetail", payOrder));
		finish();
	}
}
