/*
 * Card-reading screen for a scan payment. It takes merchantNo from the launching intent, shows the
 * PosData pay amount, and startTrade asks blueCon for a trade of that amount. goToNext then opens
 * QrcodeConfirmActivity with the same merchantNo and closes this screen.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

public class QrcodeByBlueActivity extends SwingCardByBlueActivity {

	private final String TAG = "QrcodeByBlueActivity";
	private Context mContext = this;

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("扫码支付");
		// Clears the shared tradetype preference to an empty string each time the title is set up.
		MApplication.getInstance().getMySharedPref()
				.putSharePrefString("tradetype", "");

		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				// Back sets RESULT_CANCELED, then calls exitAndBroadcast with RESULT_OK before
				// finishing.
				exitAndBroadcast(RESULT_OK, "");
				finish();
			}
		});
	}

	@Override
	public void initData() {
		// initData does not call super, so merchantNo is set only from this intent, and only when
		// extras exist.
		if (getIntent().getExtras() != null) {
			merchantNo = getIntent().getStringExtra("merchantNo");
		}
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		tv_pay_tip.setText("支付金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData()
				.getPayAmt()));
	}

	@Override
	public void goToNext() {
		Intent intent = new Intent();
		intent.setClass(this, QrcodeConfirmActivity.class).putExtra(
				"merchantNo", merchantNo);
		startActivity(intent);
		finish();
	}

	@Override
	public void startTrade() {
		super.startTrade();
		blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
	}

}
