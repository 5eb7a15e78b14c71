/*
 * Collects a repayment amount for the credit card passed in the "item" extra, asks the server for
 * the fee, and confirms amount, fee and total in a dialog before opening CreditCardByBlueActivity.
 * initView and initData fill the labels and copy the holder name and card number into the shared
 * PosData singleton. A tap on btn_ok validates the amount and calls getFee. A successful response
 * stores poundage and opens showNextDialog, whose OK button writes the total into PosData,
 * forwards merchant number, order detail and card, and finishes this screen.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.CreditCardByBlueActivity;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.CreditCardDetail;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public class CreditCardPaymentActivity extends BaseActivity implements OnClickListener{

	private TextView cardNumText;
	private TextView nameText;
	private TextView bankNameText;
	private EditText amountEdit;
	private Button nextButton;
	/**
	 * Card read from the intent in initData; it is forwarded unchanged to the next screen, and
	 * stays null when the intent has no extras.
	 */
	private CreditCard creditCard;
	/**
	 * Set only when the card's mno is non-empty; otherwise it stays null and is still passed on as
	 * the "merchantNo" extra.
	 */
	private String merchantNo;
	private HashMap<String, Object> params;
	/**
	 * Trimmed input from onClick; getFee and showNextDialog both read it later, so it must be set
	 * before either runs.
	 */
	private String amountStr;
	/**
	 * Fee text from the last fee response; an empty value makes showNextDialog leave the fee and
	 * total blank.
	 */
	private String poundage;
	private String total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_payment);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView(){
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
		cardNumText = (TextView) findViewById(R.id.cardNumText);
		nameText = (TextView) findViewById(R.id.nameText);
		bankNameText = (TextView) findViewById(R.id.bankNameText);
		amountEdit = (EditText) findViewById(R.id.amountEdit);
		nextButton = (Button) findView(R.id.btn_ok);
		nextButton.setOnClickListener(this);
	}

	public void initData(){
		if(getIntent().getExtras() != null){
			// Cast assumes the "item" extra holds a CreditCard; the field checks below then
			// dereference it.
			creditCard = (CreditCard) getIntent().getSerializableExtra("item");
			if(!TextUtils.isEmpty(creditCard.bankName))
				bankNameText.setText(creditCard.bankName);
			if(!TextUtils.isEmpty(creditCard.name)){
				nameText.setText(creditCard.name);
				PosData.getPosData().setNameIn(creditCard.name);
			}
			if(!TextUtils.isEmpty(creditCard.cardNo)){
				cardNumText.setText(Utils.hiddenCardNo(creditCard.cardNo));
				PosData.getPosData().setCardNoIn(creditCard.cardNo);
			}
			if(!TextUtils.isEmpty(creditCard.mno)){
				merchantNo = creditCard.mno;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			amountStr = amountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(amountStr)) {
				showToast("请输入转账金额");
			} else if (exceedsLimit(amountStr)) {
				showToast("转账金额不能超过十万");
			} else {
				int amount;
				try {
					amount = Integer.valueOf(AmountUtils.changeY2F(amountStr));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A conversion failure leaves the switch with no message and no request.
					break;
				}
				// Catches inputs such as "0" or "0.00" that pass the empty check but convert to
				// zero.
				if(amount == 0){
					showToast("转账金额需大于0");
				}else {
					getFee();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Examples: "100000" gives true, "99999.99" gives false, and "abc" gives false, so the
	 * caller's own parsing decides that case.
	 */
	private boolean exceedsLimit(String s){
		try {
			return Double.parseDouble(s) >= 100000;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public void getFee(){
		// A fresh map on each call, so values from an earlier tap are not resent; cardType is
		// always "01".
		params = new HashMap<String, Object>();
		params.put("amount", AmountUtils.changeY2F(amountStr));
		params.put("cardType", "01");
		MyHttpClient.post(CreditCardPaymentActivity.this, Urls.CALCULATE_FEE, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Logger.json("[手续费计算]", body);
				try {
					BasicResponse res = new BasicResponse(body, CreditCardPaymentActivity.this).getResult();
					if (res.isSuccess()) {
						// optString returns an empty string when the key is absent, so the dialog
						// still opens but shows no fee and cannot build a total.
						poundage = res.getJsonBody().optString("poundage");
						showNextDialog();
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
	
	public void showNextDialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final Dialog alertDialog = builder.create();
			View v = LayoutInflater.from(this).inflate(R.layout.mydialog2, null);
			ImageView closeImage = (ImageView) v.findViewById(R.id.closeImage);
			Button okButton = (Button) v.findViewById(R.id.okButton);
			TextView amountText = (TextView) v.findViewById(R.id.amountText);
			TextView feeText = (TextView) v.findViewById(R.id.feeText);
			TextView totalText = (TextView) v.findViewById(R.id.totalText);
			amountText.setText(amountStr);
			// Reset on every dialog so a total from an earlier attempt cannot be passed on if this
			// fee fails to parse.
			total = null;
			if(!TextUtils.isEmpty(poundage)){
				feeText.setText(AmountUtils.changeFen2Yuan(poundage));
				try {
					int amount = Integer.valueOf(AmountUtils.changeY2F(amountStr)); //订单金额
					int fee = Integer.valueOf(poundage); //手续费
					// Example: a converted amount of 10000 plus a fee of 60 gives "10060", which
					// changeFen2Yuan formats for totalText. The amount check in onClick keeps the
					// sum well inside int range.
					int totalFee = amount + fee; //实际支付金额
					total = String.valueOf(totalFee);
					totalText.setText(AmountUtils.changeFen2Yuan(total));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			closeImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// total stays null if the fee was empty or not numeric; nothing is passed on then.
					if (total == null) {
						showToast("手续费计算失败");
						return;
					}
					// The payable total goes into PosData before the next screen starts, for code
					// that reads it there.
					PosData.getPosData().setPayAmt(total);
					CreditCardDetail creditCardDetail = new CreditCardDetail();
					creditCardDetail.orderAmt = AmountUtils.changeY2F(amountStr);
					creditCardDetail.poundage = poundage;
					startActivity(new Intent(CreditCardPaymentActivity.this, CreditCardByBlueActivity.class)
											.putExtra("merchantNo", merchantNo)
											.putExtra("IJFOrderDetail", creditCardDetail)
											.putExtra("CreditCard", creditCard));
					// Finishing removes this form, so going back from the next screen skips it.
					finish();
				}
			});
			builder.setCancelable(false);
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
			alertDialog.show();
			alertDialog.setContentView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
