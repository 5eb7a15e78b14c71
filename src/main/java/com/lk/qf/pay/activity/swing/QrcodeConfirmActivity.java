/*
 * Confirmation screen for a scan payment, opened by QrcodeByBlueActivity. onCreate keeps the
 * merchantNo extra, and the overridden hooks show the PosData pay amount and the account row in
 * place of the merchant name. goPay forwards the entered name and merchantNo to
 * SignaturePadActivity with type 4, then finishes.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.utils.AmountUtils;

import java.util.HashMap;

public class QrcodeConfirmActivity extends SwingCardConfirmActivity {

	HashMap<String, Object> params;
	public String merchantNo;

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("扫码支付");
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only broadcasts RESULT_OK and finishes, without setting an activity result.
				exitAndBroadcast(RESULT_OK, "");
				finish();
			}
		});
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.VISIBLE);
		tv_pay_tip.setText("支付金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData()
				.getPayAmt()));
		tip1Text.setText("请核对刷卡支付信息");
	}

	@Override
	public void initMerchantName() {
		super.initMerchantName();
		merchantNameLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras merchantNo stays null, and goPay then forwards null.
		if (getIntent().getExtras() != null) {
			merchantNo = getIntent().getStringExtra("merchantNo");
		}

	}

	@Override
	public void goPay() {
		saveAccountName();
		startActivity(new Intent(QrcodeConfirmActivity.this,
				SignaturePadActivity.class).putExtra("type", 4)
				.putExtra("name", accountName)
				.putExtra("merchantNo", merchantNo));
		finish();
	}

}
