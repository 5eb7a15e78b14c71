package com.galvevik;

import android.content.Intent;

import com.lk.qf.pay.activity.swing.QrcodeByBlueActivity;

/**
 * The card read of the external cashier (YMDSTradeActivity): QrcodeByBlueActivity, except that
 * the card read leads to the cashier's own confirm screen, QrcodeConfirmActivity2.
 */
public class QrcodeByBlueActivity2 extends QrcodeByBlueActivity {

	@Override
	public void goToNext() {
		startActivity(new Intent(this, QrcodeConfirmActivity2.class).putExtra("merchantNo", merchantNo));
		finish();
	}
}
