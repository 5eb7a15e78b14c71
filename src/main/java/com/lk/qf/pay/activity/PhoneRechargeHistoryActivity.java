/*
 * Shows one phone recharge order in detail. onCreate reads the order number from the launching
 * Intent and posts it to the order query URL. On success, the first entry of "details" is mapped
 * into an SJCZDetail, stored through sjczDetailManager and then shown by initValue. The state
 * codes 1, 2 and 3 are set while parsing and read back while displaying, so both places must
 * agree.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.SJCZDetailManager;
import com.lk.qf.pay.db.entity.SJCZDetail;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.CalendarUtil;
import com.lk.qf.pay.utils.StringUtils;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRechargeHistoryActivity extends BaseActivity {
	private CommonTitleBar title;
	private ListView listView;
	public TextView phoneText,stateText,amountText,priceText;

	public String orderNo;
	public SJCZDetailManager sjczDetailManager;
	public SJCZDetail sjczDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_recharge_history);
		sjczDetailManager = SJCZDetailManager.getInstance(this);
		// The text views must be bound before the request is sent, because the response handler
		// calls initValue, which writes to them.
		initView();
		// orderNo has to be read before getJFList runs, since the request sends it as prdordNo.
		orderNo = getIntent().getStringExtra("orderNo");
		getJFList();
	}

	
	
	/**
	 * Loads the stored detail for orderNo into sjczDetail. Any exception is printed and leaves
	 * sjczDetail as it was.
	 */
	public void queryDb(){
		try {
			sjczDetail = sjczDetailManager.queryOne(orderNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(){
		title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("充值详情").setCanClickDestory(this,true);
		phoneText = (TextView) findViewById(R.id.phoneText);
		stateText = (TextView) findViewById(R.id.stateText);
		amountText = (TextView) findViewById(R.id.amountText);
		priceText = (TextView) findViewById(R.id.priceText);
	}


	/**
	 * 查询充值订单详情
	 */
	private void getJFList(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("merchantNo", "YOUR_MERCHANT_NO");
		map.put("prdordNo", orderNo);
		MyHttpClient.post(this, Urls.QUERY_ORDER_JF, map, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Logger.json("[订单列表]", response);

				try {
					BasicResponse res = new BasicResponse(response, PhoneRechargeHistoryActivity.this).getResult();
					if (res.isSuccess()) {

						JSONArray jsonArray = res.getJsonBody().getJSONArray("details");
						if (jsonArray != null) {
							try {

								//入库
								if (jsonArray.length() > 0) {
									sjczDetail = new SJCZDetail();
									// only the first detail entry is used
									JSONObject jsonObject = jsonArray.getJSONObject(0);
									// getString throws JSONException when a key is absent. That
									// ends parsing of the whole entry in the catch below, so
									// nothing is stored or shown.
									if (!StringUtils.isEmpty(jsonObject.getString("orderno"))) {
										sjczDetail.orderNo = jsonObject.getString("orderno");
									}
									if (!StringUtils.isEmpty(jsonObject.getString("phoneno"))) {
										sjczDetail.phone = jsonObject.getString("phoneno");
									}
									if (!StringUtils.isEmpty(jsonObject.getString("amountfents"))) {
										sjczDetail.amount = AmountUtils.changeFen2Yuan(jsonObject.getString("amountfents"));
									}
									if (!StringUtils.isEmpty(jsonObject.getString("afterpayTime"))) {
										sjczDetail.time = CalendarUtil.formatDate(jsonObject.getString("afterpayTime"));
									}
									// poundage and discount default to 0 when empty, so an entry
									// without them is priced at its amount alone.
									float poundage = 0;
									if (!StringUtils.isEmpty(jsonObject.getString("poundage"))) {
										poundage = Float.valueOf(AmountUtils.changeFen2Yuan(jsonObject.getString("poundage")));
									}
									float discount = 0;
									if (!StringUtils.isEmpty(jsonObject.getString("discount"))) {
										discount = Float.valueOf(AmountUtils.changeFen2Yuan(jsonObject.getString("discount")));
									}

									// Price is amount plus poundage minus discount. For example,
									// amount "10", poundage 0.5 and discount 0.5 give 10.0.
									float price = Float.valueOf(sjczDetail.amount) + poundage - discount;
									int integerPrice = (int) price;
									// A whole number drops its decimal part. 10.0 is stored as
									// "10", while 10.5 fails this test and is stored as "10.5".
									if ((price - integerPrice) == 0) {
										sjczDetail.price = String.valueOf(integerPrice);
									} else {
										sjczDetail.price = String.valueOf(price);
									}

									// "Succeeded" maps to 2 and "Failed" to 3. Any other result,
									// including an unknown one, maps to 1, which initValue shows
									// as in progress.
									String payResult = jsonObject.getString("afterpayResult");
									if (payResult.equals("Succeeded")) {//支付成功
										sjczDetail.state = 2;
									} else if (payResult.equals("Failed")) {//支付失败
										sjczDetail.state = 3;
									} else {//支付中
										sjczDetail.state = 1;
									}
									// The entry is written to the local store before it is
									// displayed, so a later queryDb for the same order finds it.
									sjczDetailManager.insertOne(sjczDetail);
									initValue();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

					} else {
						// Shows the server message with its error code on a new line.
						com.lk.qf.pay.tool.T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				showDialog_net_error(e);
			}
		});
	}

	public void initValue(){
		// sjczDetail stays null until a response has been parsed, so nothing is written to the
		// views before then.
		if (sjczDetail == null) {
			return;
		}
		phoneText.setText(sjczDetail.phone);
		amountText.setText(sjczDetail.amount);
		priceText.setText(sjczDetail.price);
		if (sjczDetail.state == 2) {
			stateText.setText("充值成功");
		} else if (sjczDetail.state == 3) {
			stateText.setText("充值失败");
		} else {
			stateText.setText("充值中");
		}
	}
}
