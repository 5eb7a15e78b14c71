package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.entity.BankAccount;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of a same-name transfer (同名转账): the payee's name, card number and amount. The card's
 * bank comes from CardAuth/GetBankName and the fee from CALCULATE_FEE; TransferStep2Activity then
 * shows them and creates the order. 其他账户 picks the payee card from the user's own related cards
 * (OtherAccountActivity); 转账记录 lists the transfers made (TransferHistoryActivity).
 */
public class TransferActivity extends BaseActivity implements OnClickListener {

	private static final int REQUEST_ACCOUNT = 1;

	private EditText nameEdit;
	private EditText cardNumEdit;
	private EditText amountEdit;
	private TextView feeText;
	private Button nextButton;
	private String name;
	private String cardNum;
	private String amountStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		initView();
	}

	public void initView() {
		View layout = findViewById(R.id.bound_top);
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
		topTitle.setText("同名转账");
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		cardNumEdit = (EditText) findViewById(R.id.cardNumEdit);
		amountEdit = (EditText) findViewById(R.id.amountEdit);
		feeText = (TextView) findViewById(R.id.feeText);
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
		findViewById(R.id.otherAccountButton).setOnClickListener(this);
		findViewById(R.id.historyButton).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null) {
			BankAccount account = (BankAccount) data.getSerializableExtra("item");
			nameEdit.setText(account.name);
			cardNumEdit.setText(account.relateCard);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.otherAccountButton) {
			startActivityForResult(new Intent(this, OtherAccountActivity.class), REQUEST_ACCOUNT);
			return;
		}
		if (v.getId() == R.id.historyButton) {
			startActivity(new Intent(this, TransferHistoryActivity.class));
			return;
		}
		if (v.getId() != R.id.nextButton) {
			return;
		}
		name = nameEdit.getText().toString().trim();
		cardNum = cardNumEdit.getText().toString().replace(" ", "");
		amountStr = amountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入收款人姓名");
		} else if (!cardNum.matches("\\d{12,19}")) {
			showToast("请输入正确的银行卡号");
		} else if (TextUtils.isEmpty(amountStr)) {
			showToast("请输入转账金额");
		} else {
			long amount;
			try {
				amount = Long.parseLong(AmountUtils.changeY2F(amountStr));
			} catch (Exception e) {
				showToast("转账金额不正确");
				return;
			}
			if (amount <= 0) {
				showToast("转账金额需大于0");
			} else if (amount >= 10000000) {
				showToast("转账金额不能超过十万");
			} else {
				getBankName(String.valueOf(amount));
			}
		}
	}

	/** the payee card's bank */
	private void getBankName(final String amountFen) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNum);
		MyHttpClient.post3("http://203.0.113.10:8061/CardAuth/GetBankName", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String content = new String(responseBody);
					Logger.json(content);
					JSONObject json = new JSONObject(content);
					if (json.optInt("code", -1) == 0) {
						getFee(amountFen, json.optString("data"));
					} else {
						showToast("无法识别该卡号的开户行，请核对卡号");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}

	/** the transfer fee, then the second step */
	private void getFee(String amountFen, final String bankName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("amount", amountFen);
		params.put("cardType", "00");
		MyHttpClient.post(this, Urls.CALCULATE_FEE, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Logger.json("[手续费计算]", body);
				try {
					BasicResponse res = new BasicResponse(body, TransferActivity.this).getResult();
					if (res.isSuccess()) {
						String fee = AmountUtils.changeFen2Yuan(res.getJsonBody().optString("poundage"));
						feeText.setText("手续费" + fee + "元");
						startActivity(new Intent(TransferActivity.this, TransferStep2Activity.class)
								.putExtra("name", name)
								.putExtra("bankName", bankName)
								.putExtra("cardNum", cardNum)
								.putExtra("amount", amountStr)
								.putExtra("countfee", fee));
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

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}
}
