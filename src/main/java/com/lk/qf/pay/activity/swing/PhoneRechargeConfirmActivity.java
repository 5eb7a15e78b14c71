/*
 * Specialises the inherited swing-card confirmation screen for a phone recharge. Each setup hook
 * calls the superclass first, then relabels the title and amount and swaps the merchant-name row
 * for the account row. goPay passes the entered name and sjczDetail to SignaturePadActivity with
 * type 3.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.utils.AmountUtils;

import java.util.HashMap;

public class PhoneRechargeConfirmActivity extends SwingCardConfirmActivity {

	HashMap<String, Object> params;

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("手机充值");

	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.VISIBLE);
		tv_pay_tip.setText("充值金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData()
				.getPayAmt()));
		tip1Text.setText("请核对刷卡缴费信息");
	}

	@Override
	public void initMerchantName() {
		super.initMerchantName();
		merchantNameLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void goPay() {
		// Stores the entered account name before the intent below reads accountName.
		saveAccountName();
		startActivity(new Intent(PhoneRechargeConfirmActivity.this,
				SignaturePadActivity.class)
				.putExtra("type", 3)
				.putExtra("name", accountName)
				.putExtra("IJFOrderDetail", sjczDetail));
		finish();
	}

}
