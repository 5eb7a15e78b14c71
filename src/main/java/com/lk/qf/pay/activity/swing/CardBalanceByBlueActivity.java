/*
 * Reuses the Bluetooth card-swipe flow for a balance query. It sets the title, hides the
 * pay-or-transfer hint and starts the reader with an empty amount and 1 as the second argument.
 * After the swipe it opens CardBalanceConfirmActivity and closes itself.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 类说明：蓝牙刷卡查询余额页面
 * 
 */
public class CardBalanceByBlueActivity extends SwingCardByBlueActivity {
	private final String TAG = "CardBalanceByBlueActivity";
	private Context mContext;

	public CardBalanceByBlueActivity() {
		mContext = this;
	}

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("查询余额");
	}

	@Override
	public void goToNext() {
		super.goToNext();
		Intent intent = new Intent();
		intent.setClass(this, CardBalanceConfirmActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.GONE);
	}

	@Override
	public void startTrade() {
		super.startTrade();
		blueCon.doTrade("",1);
	}
	
}
