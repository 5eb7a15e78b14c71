/*
 * Shows the signed-in user's account details and balance. On create it binds the views and fills
 * the masked account and the name from the shared user object held by MApplication. It then starts
 * two independent POST requests, one for the bound bank cards and one for the balance. Each
 * handler shows a loading dialog on start, hides it on finish and shows a network error dialog on
 * failure. On a successful response it parses the JSON body, and on a non-success response it
 * toasts the server message with its error code.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户余额
 */
public class AccountInfoActivity extends BaseActivity {

	private Button mBtn_back;//返回
	private TextView mTv_info_account, mTv_info_name, mTv_info_bcno;

	/**
	 * Holds the activity itself, because inside the anonymous response handlers `this` refers to
	 * the handler, and BasicResponse needs a Context.
	 */
	private Context context;
	/**
	 * Filled from the bank card response; only the first entry is ever read for display.
	 */
	private List<BankCardItem> bankList = new ArrayList<BankCardItem>();
	private TextView bankNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		context = this;
		bindViews();
	}

	private void bindViews() {
		View top = findViewById(R.id.bound_top);
		Button top_back = (Button) top.findViewById(R.id.top_back);
		TextView top_title = (TextView) top.findViewById(R.id.top_title);
		top_title.setText("账户信息");

		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mTv_info_account = (TextView) findViewById(R.id.tv_info_account);
		mTv_info_name = (TextView) findViewById(R.id.tv_info_name);
        bankNameText = (TextView) findViewById(R.id.tv_info_bank_name);
		mTv_info_bcno = (TextView) findViewById(R.id.tv_info_bcno);

		mTv_info_account.setText(Utils.hiddenMobile(MApplication.getInstance().getUser_2().uAccount));
		// A status of 0 leaves the name blank even when a name is stored.
		if (MApplication.getInstance().getUser_2().uStatus == 0) {// 身份未验证
			mTv_info_name.setText(toS(""));
		} else {
			mTv_info_name.setText(toS(MApplication.getInstance().getUser_2().uName));
		}
		findViewById(R.id.accnount_info_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both requests are sent back to back and neither waits for the other, so their responses
		// may arrive in either order.
		getBankCardStatus();
		queryBalance();
	}

	/**
	 * 获取绑定银行卡状态
	 */
	private void getBankCardStatus() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		MyHttpClient.post(this, Urls.GET_BANKCARD_LIST, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Logger.json("[BankCardList]", arg2);
				try {
					// Both the success check and the body read below come from the object returned
					// by getResult, not from the freshly built one.
					BasicResponse res = new BasicResponse(arg2, context).getResult();
					Log.i("jin15", "银行卡列表查询" + res.getJsonBody().toString());
					if (res.isSuccess()) {
						// optJSONArray returns null when the key is missing, so a success response
						// without "bankCardList" skips the loop below and leaves the list empty.
						JSONArray bankCardList = res.getJsonBody().optJSONArray("bankCardList");
						for (int i = 0; bankCardList != null && i < bankCardList.length(); i++) {
							JSONObject obj = bankCardList.getJSONObject(i);
							BankCardItem item = new BankCardItem();
							item.setCardName(obj.optString("issnam"));
							item.setCardNo(obj.optString("cardNo"));
							item.setSubBranch(obj.optString("subBranch"));
							bankList.add(item);
						}

						// For the first card, each empty field hides its whole row rather than
						// showing a blank label; if the list is empty, both rows are hidden.
						if (bankList.size() > 0) {
                            if (TextUtils.isEmpty(bankList.get(0).getCardName())) {
                                findViewById(R.id.bankLayout).setVisibility(View.GONE);
                            } else {
                                bankNameText.setText(bankList.get(0).getCardName());
                            }
                            if (TextUtils.isEmpty(bankList.get(0).getCardNo())) {
                                findViewById(R.id.cardnoLayout).setVisibility(View.GONE);
                            } else {
                                mTv_info_bcno.setText(Utils.hiddenCardNo(bankList.get(0).getCardNo()));
                            }
						} else {
                            findViewById(R.id.bankLayout).setVisibility(View.GONE);
                            findViewById(R.id.cardnoLayout).setVisibility(View.GONE);
						}
					} else {
						// The server message and its RSPCOD code go on two lines, e.g.
						// "msg\n错误码:001".
						T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showDialog_net_error(arg3);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Turns null into "" so setText never receives null; any other value is returned unchanged.
	 */
	private String toS(String value) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}

	/**
	 * 获取账户余额
	 */
	private void queryBalance() {
		MyHttpClient.post(this, Urls.QUERY_BALANCE, new HashMap<String, Object>(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Logger.json("[余额查询]", arg2);
				try {
					BasicResponse res = new BasicResponse(arg2, context).getResult();
					if (res.isSuccess()) {
						JSONObject obj = res.getJsonBody();
						Log.i("jin16", "余额查询" + res.getJsonBody().toString());
						// The four amounts arrive as fen strings and are turned into yuan, then
						// stored on the shared user object before display; acT1 is stored but not
						// shown on this screen.
						MApplication.getInstance().getUser_2().amtT0 = AmountUtils.changeFen2Yuan(obj.optString("acT0"));
						MApplication.getInstance().getUser_2().amtT1 = AmountUtils.changeFen2Yuan(obj.optString("acT1"));
						MApplication.getInstance().getUser_2().amtT1y = AmountUtils.changeFen2Yuan(obj.optString("acT1Y"));
						MApplication.getInstance().getUser_2().totalAmt = AmountUtils.changeFen2Yuan(obj.optString("acBal"));

						((TextView)findViewById(R.id.balanceText)).setText(MApplication.getInstance().getUser_2().totalAmt);
						((TextView)findViewById(R.id.settledText)).setText(MApplication.getInstance().getUser_2().amtT1y);
						((TextView)findViewById(R.id.notsettledText)).setText(MApplication.getInstance().getUser_2().amtT0);
					} else {
						T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showDialog_net_error(arg3);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Returns the last four characters only when the string is longer than four, e.g. "123456"
	 * gives "3456"; null, or a string of four or fewer such as "1234", gives "".
	 */
	private String sub(String result) {
		String re = "";
		if (result == null) {
			return re;
		} else if (result.length() > 4) {
			re = result.substring(result.length() - 4, result.length());
		}
		return re;
	}

}
