/*
 * Reuses the Bluetooth card-swipe flow of SwingCardByBlueActivity for device activation by
 * overriding its hooks. The title, the amount hint and the trade start all use the activation
 * amount from PosData. A finished swipe moves on to ActiveEqipConfirmActivity and closes this
 * screen.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

public class ActiveEqipByBlueActivity extends SwingCardByBlueActivity implements IBluetoothCallback {
	private final String TAG = "SwingCardByBlueActivity";


	private Context mContext;

	public ActiveEqipByBlueActivity() {
		mContext = this;
	}

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("激活设备");
		// Blanks the stored "tradetype" preference each time this screen sets its title.
		MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		tv_pay_tip.setText("激活金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getActiveAmt()));
		payortransfer_hint.setVisibility(View.GONE);
	}
	
	@Override
	public void goToNext() {
		Intent intent = new Intent();
		intent.setClass(this, ActiveEqipConfirmActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void startTrade() {
		super.startTrade();
		// Runs the base start first, then hands the activation amount to the Bluetooth reader with
		// 2 as the second argument.
		blueCon.doTrade(PosData.getPosData().getActiveAmt(), 2);
	}

}
