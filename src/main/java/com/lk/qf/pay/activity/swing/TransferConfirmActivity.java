/*
 * Fills the shared confirmation screen for same-name transfers: it shows the amount and hint,
 * hides the merchant row and shows the cardholder-name row. On goPay it records that name as the
 * outbound name and opens SignaturePadActivity with type 1.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.utils.AmountUtils;

public class TransferConfirmActivity extends SwingCardConfirmActivity{

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("同名转账");
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.VISIBLE);
		tv_pay_tip.setText("转账金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
		tip1Text.setText("请核对刷卡转账信息");
	}
	@Override
	public void initMerchantName() {
		super.initMerchantName();
		merchantNameLayout.setVisibility(View.GONE);
		// Making the name row visible enables the non-empty name checks in onClick and
		// onGetPassword. Those checks set accountName before goPay reads it.
		accountLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void goPay() {
		
		PosData.getPosData().setNameOut(accountName);
		startActivity(new Intent(this, SignaturePadActivity.class).putExtra("type", 1));
		finish();
	}

	
}
