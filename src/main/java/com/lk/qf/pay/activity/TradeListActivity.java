package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.DealRecordAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades of one merchant (the "item" extra, a MerchantInfo) over the last 30 days, from
 * TRADE_INFO page by page. Pull down reloads from page 1; "加载更多" appends the next page.
 * DealRecordAdapter calls initData() again after a T0 withdrawal.
 */
public class TradeListActivity extends BaseActivity {

	private CommonTitleBar title;
	private TextView merchantText;
	private TextView emptyText;
	private CustomListView listview;
	private Button loadMoreButton;
	private DealRecordAdapter adapter;
	private MerchantInfo merchantInfo;

	private List<TradeBean> list = new ArrayList<TradeBean>();
	/** next page to ask for */
	private int currentPage = 1;
	/** total pages reported by the server */
	private int pages = 1;
	private String date;
	private String startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_list);
		merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("item");

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		date = format.format(calendar.getTime());
		// the end day is exclusive, as in TradeListNewActivity
		calendar.add(Calendar.DATE, 1);
		endTime = format.format(calendar.getTime());
		calendar.add(Calendar.DATE, -31);
		startTime = format.format(calendar.getTime());

		initView();
		initData();
	}

	private void initView() {
		title = (CommonTitleBar) findViewById(R.id.titlebar_trade_list);
		title.setActName("交易记录").setCanClickDestory(this, true);
		merchantText = (TextView) findViewById(R.id.tv_trade_merchant);
		emptyText = (TextView) findViewById(R.id.tv_trade_empty);
		listview = (CustomListView) findViewById(R.id.lv_trade_list);
		loadMoreButton = (Button) findViewById(R.id.btn_trade_load_more);
		if (merchantInfo != null) {
			merchantText.setText(merchantInfo.mname + "  " + merchantInfo.mno);
		}
		adapter = new DealRecordAdapter(this, list, date);
		listview.setAdapter(adapter);
		listview.setCanLoadMore(false);
		listview.setCanRefresh(true);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		// a row opens its sales slip; a long press shows the signature the payment was signed with
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(TradeListActivity.this, SalesSlipActivity.class)
						.putExtra("data", (TradeBean) parent.getItemAtPosition(position)).putExtra("mname", merchantInfo == null ? null : merchantInfo.mname));
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(TradeListActivity.this, SalesSlipOneActivity.class).putExtra("data", (TradeBean) parent.getItemAtPosition(position)));
				return true;
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage > pages) {
					T.ss("没有更多数据啦");
				} else {
					loadPage(currentPage);
				}
			}
		});
	}

	/** 重新查询第一页 */
	public void initData() {
		currentPage = 1;
		pages = 1;
		loadPage(1);
	}

	private void loadPage(final int page) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time_start", startTime);
		map.put("time_end", endTime);
		map.put("pageNum", page);
		if (merchantInfo != null) {
			map.put("merchantNo", merchantInfo.mno);
		}
		MyHttpClient.post(this, Urls.TRADE_INFO, map, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json("[交易列表]", responseBody);
				try {
					BasicResponse res = new BasicResponse(responseBody, TradeListActivity.this).getResult();
					if (res.isSuccess()) {
						List<TradeBean> rows = new ArrayList<TradeBean>();
						JSONObject orders = res.getJsonBody().optJSONObject("orders");
						if (orders != null) {
							pages = orders.optInt("pages");
							JSONArray array = orders.optJSONArray("list");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									rows.add(toTradeBean(array.getJSONObject(i)));
								}
							}
						}
						if (page == 1) {
							list.clear();
						}
						list.addAll(rows);
						if (rows.size() > 0) {
							currentPage = page + 1;
						}
						showList();
					} else if ("888888".equals(res.getRSPCOD()) || "888889".equals(res.getRSPCOD())
							|| "900001".equals(res.getRSPCOD())) {
						ResponseUtil.response(TradeListActivity.this, res.getRSPCOD());
					} else {
						T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				networkError(statusCode, error);
			}
		});
	}

	private void showList() {
		adapter.refreshValues(list);
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
		loadMoreButton.setVisibility(currentPage <= pages && list.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/** TRADE_INFO 的一行 (金额为分) 转成收款记录 */
	private TradeBean toTradeBean(JSONObject obj) {
		TradeBean bean = new TradeBean();
		// a collection not yet withdrawn (casstatus 00) gets no SK type, so DealRecordAdapter shows its withdraw and fee buttons
		bean.setOrdertype("00".equals(obj.optString("casstatus")) ? "" : "SK");
		bean.setPrdordtype("01");
		bean.setAgentId(MApplication.getInstance().getUser_2().uId);
		bean.setAmount(obj.optInt("amount"));
		bean.setTranAmt(new DecimalFormat("0.00").format(Double.parseDouble(AmountUtils.changeFen2Yuan("" + obj.optInt("amount")))));
		bean.setTarnTime(obj.optString("payTime"));
		bean.setTranState(obj.optString("orderStatus"));
		bean.setCasstatus(obj.optString("casstatus"));
		bean.setPayWay(obj.optString("payWay"));
		bean.setPrdOrdNO(obj.optString("orderNo"));
		bean.setPayNo(obj.optString("payNo"));
		bean.setTid(obj.optString("tid"));
		bean.setMerchantId(obj.optString("merchantId"));
		bean.setMerchantName(obj.optString("merchantName"));
		bean.setBankCardNo(obj.optString("cardNo").replace("F", "*"));
		bean.setSignurl(obj.optString("signurl"));
		return bean;
	}
}
