/*
 * Runs the same-name transfer on the Bluetooth swipe screen: it sets the title and amount text,
 * clears the "tradetype" preference, and starts a reader trade with mode 2 for the PosData amount.
 * Once a card is read, it opens TransferConfirmActivity, unless the card matches the inbound card.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

public class TransferByBlueActivity extends SwingCardByBlueActivity implements IBluetoothCallback{
	private final String TAG = "SwingCardByBlueActivity";
	private Context mContext = this;

	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("同名转账");
		// With "tradetype" cleared, the "YSF" exception in SwingCardConfirmActivity's PIN checks
		// does not apply to transfers.
		MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype","");
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		tv_pay_tip.setText("转账金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
	}

	@Override
	public void goToNext() {
		// If the swiped card equals the inbound card, the toast is posted to the UI thread and the
		// screen closes.
		if(PosData.getPosData().getCardNo().equals(PosData.getPosData().getCardNoIn())){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast("转出卡号应该与转入卡号不一致");
				}
			});
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, TransferConfirmActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	public void startTrade() {
		super.startTrade();
		blueCon.doTrade(PosData.getPosData().getPayAmt(),2);
	}
	
	
	
}
