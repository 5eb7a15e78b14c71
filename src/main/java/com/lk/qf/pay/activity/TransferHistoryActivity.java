package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.TransferHistoryAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.db.TransferHistoryManager;
import com.lk.qf.pay.db.entity.TransferHistory;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.CalendarUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转账记录: the transfers saved on this device (TransferHistory rows of the user), each order's amount,
 * state, time and out card asked of the server (QUERY_ORDER_JF), the in card from the local row.
 * A row opens TransferHistoryDetailActivity with its TradeBean as "item".
 */
public class TransferHistoryActivity extends BaseActivity {

	private ListView listView;
	private TransferHistoryAdapter adapter;
	private List<TradeBean> dataList = new ArrayList<TradeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_history);
		View top = findViewById(R.id.bound_top);
		((TextView) top.findViewById(R.id.top_title)).setText("转账记录");
		((Button) top.findViewById(R.id.top_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		adapter = new TransferHistoryAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(TransferHistoryActivity.this, TransferHistoryDetailActivity.class)
						.putExtra("item", adapter.getItem(position)));
			}
		});
		List<TransferHistory> rows = TransferHistoryManager.getInstance(this)
				.queryAll(MApplication.getInstance().getUser_2().uAccount);
		if (rows != null) {
			for (TransferHistory row : rows) {
				queryOrder(row);
			}
		}
	}

	/** one transfer's order, added to the list when the server answers */
	private void queryOrder(final TransferHistory row) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("prdordNo", row.orderNo);
		MyHttpClient.post(this, Urls.QUERY_ORDER_JF, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Logger.json("[转账订单]", response);
				try {
					BasicResponse res = new BasicResponse(response, TransferHistoryActivity.this).getResult();
					JSONArray details = res.isSuccess() ? res.getJsonBody().optJSONArray("details") : null;
					if (details == null || details.length() == 0) {
						return;
					}
					JSONObject line = details.getJSONObject(0);
					TradeBean item = new TradeBean();
					item.setPrdOrdNO(row.orderNo);
					item.setInCardNo(row.inCardNum);
					item.setTranAmt(AmountUtils.changeFen2Yuan(line.optString("amountfents")));
					item.setTranState(line.optString("afterpayResult"));
					item.setBankCardNo(line.optString("cardno"));
					item.setAccountName(line.optString("accountname"));
					String time = CalendarUtil.formatDate(line.optString("afterpayTime"));
					item.setTime(time);
					item.setTarnTime(time);
					dataList.add(item);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}
		});
	}
}
