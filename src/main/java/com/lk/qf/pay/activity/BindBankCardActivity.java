package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.RegularManager;
import com.lk.qf.pay.db.entity.Regular;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 绑定/变更结算银行卡. The intent action is the title ("绑定银行卡" or "变更银行卡"). The card must be
 * in the real-name user's own name, so the holder name is the user's name and cannot be edited.
 * Typing the card number looks up the issuing bank (CardAuth/GetBankName). On success the card
 * (with the bankId of the answer) becomes User.cardInfo, cardBundingStatus is set to bound, the
 * bank's message rule (Regular.ashx) is stored for the heartbeat's bank messages and RESULT_OK is returned.
 */
public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {

	private CommonTitleBar title;
	private TextView nameText;
	private EditText cardNoEdit, bankNameEdit, subBranchEdit;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card);
		String action = getIntent().getAction();
		title = (CommonTitleBar) findViewById(R.id.titlebar_bind_card);
		title.setActName(TextUtils.isEmpty(action) ? "绑定银行卡" : action).setCanClickDestory(this, true);
		nameText = (TextView) findViewById(R.id.tv_card_name);
		cardNoEdit = (EditText) findViewById(R.id.et_card_no);
		bankNameEdit = (EditText) findViewById(R.id.et_bank_name);
		subBranchEdit = (EditText) findViewById(R.id.et_sub_branch);
		okButton = (Button) findViewById(R.id.btn_bind_card);
		okButton.setOnClickListener(this);

		nameText.setText(MApplication.getInstance().getUser_2().uName);
		cardNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					getBankName();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_bind_card) {
			bindCard();
		}
	}

	/** 根据卡号查询开户行, 查到则填入开户行 */
	private void getBankName() {
		String cardNo = cardNoEdit.getText().toString().trim();
		if (cardNo.length() < 12 || !TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo);
		MyHttpClient.post3("http://203.0.113.10:8061/CardAuth/GetBankName", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					org.json.JSONObject jsonObject = answer(responseBody);
					if (jsonObject.optInt("code") == 0 && !TextUtils.isEmpty(jsonObject.optString("data"))
							&& TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
						bankNameEdit.setText(jsonObject.optString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void bindCard() {
		final String cardNo = cardNoEdit.getText().toString().trim();
		final String bankName = bankNameEdit.getText().toString().trim();
		final String subBranch = subBranchEdit.getText().toString().trim();
		final User user = MApplication.getInstance().getUser_2();
		if (cardNo.length() < 12 || cardNo.length() > 19 || !cardNo.matches("\\d+")) {
			showToast("请输入正确的银行卡号");
			return;
		}
		if (TextUtils.isEmpty(bankName)) {
			showToast("请输入开户银行");
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cardNo", cardNo);// 卡号
		map.put("custName", user.uName);// 持卡人
		map.put("certNo", user.certificateNo);// 身份证号
		map.put("issnam", bankName);// 开户银行
		map.put("subBranch", subBranch);// 开户支行
		MyHttpClient.post(this, Urls.BIND_BANKCARD, map, new AsyncHttpResponseHandler() {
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

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json("[BindBankCard]", responseBody);
				try {
					BasicResponse res = new BasicResponse(responseBody, BindBankCardActivity.this).getResult();
					if (res.isSuccess()) {
						BankCardItem item = new BankCardItem();
						item.setCardNo(cardNo);
						item.setCardName(user.uName);
						item.setBank(bankName);
						item.setSubBranch(subBranch);
						item.setBankId(res.getJsonBody().optString("bankId"));
						user.cardInfo = item;
						user.cardBundingStatus = 1;
						MApplication.getInstance().saveUser();
						getRegular(item.getBankId());
						T.ss("银行卡绑定成功");
						setResult(RESULT_OK);
						finish();
					} else if ("888888".equals(res.getRSPCOD()) || "888889".equals(res.getRSPCOD())
							|| "900001".equals(res.getRSPCOD())) {
						ResponseUtil.response(BindBankCardActivity.this, res.getRSPCOD());
					} else {
						T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}
		});
	}

	/** 取开户行的短信解析规则, 存入 Regular 表 */
	private void getRegular(String bankId) {
		if (TextUtils.isEmpty(bankId)) {
			return;
		}
		MyHttpClient.get3("http://203.0.113.10:60063/Regular.ashx?BankCode=" + bankId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					org.json.JSONObject jsonObject = answer(responseBody);
					if ("1".equals(jsonObject.optString("isSure"))) {
						List<Regular> list = new Gson().fromJson(jsonObject.optString("result"), new TypeToken<List<Regular>>() {
						}.getType());
						RegularManager.getInstance(MApplication.getInstance()).insertList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private static org.json.JSONObject answer(byte[] responseBody) throws JSONException {
		String content = new String(responseBody);
		Logger.json(content);
		return new org.json.JSONObject(content);
	}
}
