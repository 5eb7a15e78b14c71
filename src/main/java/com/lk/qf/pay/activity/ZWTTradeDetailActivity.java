/*
 * Shows the transaction history of the current user's card. Once the views are bound and a card
 * number is present, the request is built as JSON, DES-encrypted and posted as the single form
 * field "ostr". The asynchronous handler then turns the reply into ZWTTradeHistory rows, fills the
 * list through ZWTTradeAdapter and reveals the trade layout. A loading dialog is shown by the
 * handler's start callback and closed by its finish callback. Every failure path ends in the same
 * "查询失败" toast.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.google.gson.Gson;
import com.lk.qf.pay.adapter.ZWTTradeAdapter;
import com.lk.qf.pay.beans.ZWTTradeHistory;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.DESUtil;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZWTTradeDetailActivity extends BaseActivity {
	String url = "http://203.0.113.10:8061/CardAuth/Index";
	HashMap<String, Object> requestMap; 
	HashMap<String, String> requestMap2;
	private TextView cardNumText;
	private ListView listView;
	String balanceY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zwt_trade_detail);
		// initView has to run before initData, because initData writes to cardNumText. An
		// exception from either is only printed, and the screen keeps its layout defaults.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopTitle() {
		View v = findViewById(R.id.bound_top);
		Button topBack = (Button) v.findViewById(R.id.top_back);
		TextView topTitle = (TextView) v.findViewById(R.id.top_title);
		topTitle.setText("交易明细");
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void initView(){
		initTopTitle();
		cardNumText = (TextView) findViewById(R.id.cardNumText);
		listView = (ListView) findViewById(R.id.tradeList);
	}
	public void initData(){
		// Without a card number nothing is shown or requested. The number is masked by
		// Utils.hiddenCardNo before it is displayed.
		if(MApplication.getInstance().getUser_2().cardInfo.getCardNo()!=null){
			cardNumText.setText("卡号："+Utils.hiddenCardNo(MApplication.getInstance().getUser_2().cardInfo.getCardNo()));
			queryTradeList();//查询交易明细
		}
	}
	public void queryTradeList(){
		requestMap = new HashMap<String, Object>();
		requestMap.put("code", "RQ400001");
		requestMap.put("account", MApplication.getInstance().getUser_2().cardInfo.getCardNo());
		requestMap.put("name", MApplication.getInstance().getUser_2().uName);
		requestMap.put("certid", "");
		Gson gson = new Gson();
		String params = gson.toJson(requestMap);
		String str = null;
		try {
			// If encryption throws, the trace is printed and str stays null. The post below still
			// goes out with that value.
			str = DESUtil.encrypt(params, "YOUR_KEY");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Logger.i("encryptStr" + ":" + str);
		requestMap2 = new HashMap<String, String>();
		requestMap2.put("ostr",str);
		MyHttpClient.post3(url, requestMap2 ,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody);
							Logger.json(result);
							if (!TextUtils.isEmpty(result)) {
								JSONObject jo = new JSONObject(result);
								// Only the reply code "RP000000" counts as success. A missing key
								// throws JSONException, which the catch below turns into the
								// failure toast.
								if (jo.getString("rescode").equals("RP000000")) {
									JSONArray transflow = jo.getJSONArray("transflow");
									// An empty transflow array is not treated as an error: no
									// toast is shown and tradeLayout keeps its layout visibility.
									if(transflow!=null&&transflow.length()>0){
										List<ZWTTradeHistory> tradeHisList = new ArrayList<ZWTTradeHistory>();
										for (int i = 0; i < transflow.length(); i++) {
											JSONObject jobj = transflow.getJSONObject(i);
											// Each element must carry date, amount and flag
											// strings. Otherwise getString throws and the whole
											// list is dropped.
											ZWTTradeHistory tradeHis = new ZWTTradeHistory(jobj.getString("date"),jobj.getString("amount"),jobj.getString("flag"));
											tradeHisList.add(tradeHis);
										}
										ZWTTradeAdapter adapter = new ZWTTradeAdapter(ZWTTradeDetailActivity.this,tradeHisList);
										listView.setAdapter(adapter);
										findViewById(R.id.tradeLayout).setVisibility(View.VISIBLE);
									}
								} else {
									showToast("查询失败");
								}
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							showToast("查询失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						showToast("查询失败");

					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

				});
	}
}
