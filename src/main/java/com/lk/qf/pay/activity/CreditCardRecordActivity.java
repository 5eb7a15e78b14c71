/*
 * Shows a credit card's bank, holder and last four digits, then lists its repayment records.
 * initData reads the card from the "item" extra and, only when extras exist, calls getRecord,
 * which posts the merchant number to the record URL. A successful response is mapped into
 * CreditCardOrder objects and saved through CreditCardOrderManager. The list itself is always
 * loaded from that local store in onFinish, keyed by the current user's account and the card's
 * mno. The orders are then sorted newest first and bound to the adapter, so rows saved earlier
 * still appear when the request fails.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.CreditCardRecordAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.db.CreditCardOrderManager;
import com.lk.qf.pay.db.entity.CreditCardOrder;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardRecordActivity extends BaseActivity implements
		OnClickListener{

	private TextView bankNameText;
	private TextView nameText;
	private TextView tailText;
	private ListView recordList;
	private CreditCardRecordAdapter adapter;
	private HashMap<String, Object> params;
	/**
	 * Card from the intent; getRecord and onFinish both read its mno, so they rely on initData
	 * having set it.
	 */
	private CreditCard item;
	private CreditCardOrderManager creditCardOrderManager;
	/**
	 * Rebuilt from the local store in each onFinish; sort reorders it in place before the adapter
	 * gets it.
	 */
	private List<CreditCardOrder> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_record);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		View layout = findViewById(R.id.bound_top);
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
		topTitle.setText("信用卡还款");
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bankNameText = (TextView) findView(R.id.bankNameText);
		nameText = (TextView) findView(R.id.nameText);
		tailText = (TextView) findView(R.id.tailText);
		recordList = (ListView) findView(R.id.recordList);
	}

	public void initData() {
		// Obtained before the extras check, so onFinish always has a manager to query.
		creditCardOrderManager = CreditCardOrderManager.getInstance(CreditCardRecordActivity.this); 
		if (getIntent().getExtras() != null) {
			item = (CreditCard) getIntent().getSerializableExtra("item");
			if (!TextUtils.isEmpty(item.bankName)) {
				bankNameText.setText(item.bankName);
			}
			if (!TextUtils.isEmpty(item.name)) {
				nameText.setText(item.name);
			}
			if (!TextUtils.isEmpty(item.cardNo)) {
				// Example: "6222001234" shows "1234"; a number of four or fewer digits leaves the
				// label at its layout default.
				if (item.cardNo.length() > 4) {
					tailText.setText(item.cardNo.substring(item.cardNo.length()
							- 4, item.cardNo.length()));
				}
			}
			// Called only here, inside the extras check, because it dereferences item.
			getRecord();
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	public void getRecord(){
		params = new HashMap<String, Object>();
		// With an empty mno the request goes out with no parameters.
		if(!TextUtils.isEmpty(item.mno)){
			params.put("merchantNo", item.mno);
		}
		MyHttpClient.post(CreditCardRecordActivity.this, Urls.CREDIT_RECORD, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Logger.json("[信用卡还款交易查询]", body);
				try {
					BasicResponse res = new BasicResponse(body, CreditCardRecordActivity.this).getResult();
					if (res.isSuccess()) {
						// getJSONArray throws if "orders" is missing, which the catch below
						// absorbs, so nothing is inserted.
						JSONArray jsonArray = res.getJsonBody().getJSONArray("orders");
						if(jsonArray != null && jsonArray.length() > 0){
							List<CreditCardOrder> list = new ArrayList<CreditCardOrder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CreditCardOrder creditCardOrder = new CreditCardOrder();
								JSONObject object = jsonArray.getJSONObject(i);
								// getString throws JSONException when a key is absent, which ends
								// the loop and skips the insert for the whole batch. An empty
								// value only leaves that field unset.
								if(!StringUtils.isEmpty(object.getString("orderNo"))){
									creditCardOrder.orderNo = object.getString("orderNo");
								}
								if(!StringUtils.isEmpty(object.getString("payNo"))){
									creditCardOrder.payNo = object.getString("payNo");
								}
								if(!StringUtils.isEmpty(object.getString("orderStatus"))){
									creditCardOrder.orderStatus = object.getString("orderStatus");
								}
								if(!StringUtils.isEmpty(object.getString("creditName"))){
									creditCardOrder.creditName = object.getString("creditName");
								}
								if(!StringUtils.isEmpty(object.getString("debitName"))){
									creditCardOrder.debitName = object.getString("debitName");
								}
								if(!StringUtils.isEmpty(object.getString("creditAccount"))){
									creditCardOrder.creditAccount = object.getString("creditAccount");
								}
								if(!StringUtils.isEmpty(object.getString("debitAccount"))){
									creditCardOrder.debitAccount = object.getString("debitAccount");
								}
								if(!StringUtils.isEmpty(object.getString("phoneNo"))){
									creditCardOrder.phoneNo = object.getString("phoneNo");
								}
								if(!StringUtils.isEmpty(object.getString("payTime"))){
									creditCardOrder.payTime = object.getString("payTime");
								}
								if(!StringUtils.isEmpty(object.getString("merchantId"))){
									creditCardOrder.merchantId = object.getString("merchantId");
								}
								if(!StringUtils.isEmpty(object.getString("amount"))){
									creditCardOrder.amount = object.getString("amount");
								}
								if(!StringUtils.isEmpty(object.getString("amountRepay"))){
									creditCardOrder.amountRepay = object.getString("amountRepay");
								}
								if(!StringUtils.isEmpty(object.getString("poundage"))){
									creditCardOrder.poundage = object.getString("poundage");
								}
								list.add(creditCardOrder);
							}
							// The whole batch is handed to the manager in one call once every
							// order has been mapped.
							creditCardOrderManager.insertList(list);
						}
					} else {
						T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
			
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			
			// Runs after both success and failure, so the list is always refreshed from the local
			// store whether or not new rows arrived.
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				dataList = new ArrayList<CreditCardOrder>();
				try {
					// Filters by the logged-in user's account and the card's merchant number, so
					// only this card's rows for this user are shown.
					dataList = creditCardOrderManager.queryAll(MApplication.getInstance().getUser_2().uAccount, item.mno);
					// With no stored rows no adapter is set, and the list stays empty.
					if(dataList != null && dataList.size() > 0){
						sort();
						adapter = new CreditCardRecordAdapter(CreditCardRecordActivity.this, dataList);
						recordList.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The comparator returns 1 only when lhs's payTime is earlier than rhs's, so later payments
	 * move to the front. Equal, empty or unparsed times all give -1. Any exception during sorting
	 * is printed and the list keeps whatever order it has reached.
	 */
	public void sort(){
		try {
			Collections.sort(dataList, new Comparator<CreditCardOrder>() {
	
				@Override
				public int compare(CreditCardOrder lhs, CreditCardOrder rhs) {
					int flag = -1;
					if (!TextUtils.isEmpty(lhs.payTime) && !TextUtils.isEmpty(rhs.payTime)) {
						Date date1 = stringToDate(lhs.payTime);
						Date date2 = stringToDate(rhs.payTime);
						if (date1.before(date2)) {
							flag = 1;
						}
					}
					return flag;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a 14-digit yyyyMMddHHmmss string with a fresh formatter on each call. It returns null
	 * for empty input, and also when parse(String, ParsePosition) cannot match the pattern.
	 */
	public static Date stringToDate(String strTime){ 
		Date date = null;
		if(TextUtils.isEmpty(strTime)){
			return date;
		}
        ParsePosition formatter = new ParsePosition(0); 
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        date = simpleDateFormat.parse(strTime, formatter); 
        return date; 
    } 
}
