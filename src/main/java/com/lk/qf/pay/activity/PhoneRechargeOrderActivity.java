/*
 * Lists the current user's phone recharge orders. onCreate first reads stored orders of type 2 for
 * the logged-in account, then requests the order list from the server. Each returned order becomes
 * a JFOrder and the batch is inserted into the store. The list is then re-read from the store,
 * sorted newest first and bound to WZJFOrderAdapter. Tapping a row opens
 * PhoneRechargeHistoryActivity with that row's order number.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.WZJFOrderAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.OrderManager;
import com.lk.qf.pay.db.entity.JFOrder;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.CalendarUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneRechargeOrderActivity extends BaseActivity {
	private CommonTitleBar title;
	private ListView listView;

	public WZJFOrderAdapter adapter;
	public OrderManager orderManager ;
	public List<JFOrder> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wzjf_order);
		orderManager = OrderManager.getInstance(this);
		initView();
		getDbList();
		getOrderList();
	}


	public void getDbList(){
		try {
			// Type 2 matches the orderType given to every order parsed in getOrderList, so both
			// queries return the same kind of rows.
			dataList = orderManager.queryAll(MApplication.getInstance().getUser_2().uAccount,2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(){
		title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("充值记录").setCanClickDestory(this,true);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is only created after a successful response with rows, so rows to tap
				// exist only from then on.
				JFOrder order = adapter.getItem(position);
				startActivity(new Intent(PhoneRechargeOrderActivity.this,
						PhoneRechargeHistoryActivity.class).putExtra("orderNo",order.orderNo));
			}
		});
	}

	/**
	 * 获取缴费列表
	 */
	private void getOrderList(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request carries no account field. The returned orders are tied to the logged-in
		// account through order.phone below.
		map.put("merchantNo", "YOUR_MERCHANT_NO");
		MyHttpClient.post(this, Urls.ORDER_LIST_JF, map, new AsyncHttpResponseHandler(){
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
					BasicResponse res = new BasicResponse(response, PhoneRechargeOrderActivity.this).getResult();
					if (res.isSuccess()) {

						JSONArray jsonArray = res.getJsonBody().getJSONArray("orders");
						// An empty array leaves the list and its adapter unchanged.
						if (jsonArray != null && jsonArray.length() > 0) {
							List<JFOrder> result = new ArrayList<JFOrder>();
							for (int i = 0; i < jsonArray.length(); i ++) {
								JFOrder order = new JFOrder();
								// phone comes from the logged-in account rather than the response.
								// This is what lets queryAll by account find these rows again.
								order.phone = MApplication.getInstance().getUser_2().uAccount;
								order.orderNo = jsonArray.getJSONObject(i).getString("orderNo");
								order.amount = jsonArray.getJSONObject(i).getString("amount");
								order.payNo = jsonArray.getJSONObject(i).getString("payNo");
								order.merchantNo = jsonArray.getJSONObject(i).getString("merchantId");
								order.orderType = 2;
								// Only "Succeeded" gives payState 1. Failed and pending results
								// both give 0.
								if (jsonArray.getJSONObject(i).getString("payResult").equals("Succeeded")) {
									order.payState = 1;
								} else {
									order.payState = 0;
								}
								order.payTime = CalendarUtil.formatDate(jsonArray.getJSONObject(i).getString("payTime"));
								result.add(order);
							}
							// Inserting and then re-reading makes dataList hold every stored order
							// for the account, not just this response. If either step throws,
							// dataList keeps its earlier value.
							try {
								orderManager.insertList(result);
								dataList = orderManager.queryAll(MApplication.getInstance().getUser_2().uAccount,2);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (dataList != null && dataList.size() > 0) {
								// The comparator returns 1 when lhs is earlier, so later times
								// sort first. With lhs at 9:00 and rhs at 10:00 it returns 1 and
								// rhs comes first. It never returns 0, so equal times give -1.
								Collections.sort(dataList, new Comparator<JFOrder>() {
									@Override
									public int compare(JFOrder lhs, JFOrder rhs) {
										Date date_bx = CalendarUtil.stringToDate(lhs.payTime);
										Date date_pos = CalendarUtil.stringToDate(rhs.payTime);
										if(date_bx.before(date_pos)) {
											return 1;
										} else {
											return -1;
										}
									}
								});
								adapter = new WZJFOrderAdapter(PhoneRechargeOrderActivity.this,dataList);
								listView.setAdapter(adapter);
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
}
