package com.galvevik;

import android.content.Intent;

import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.YMDSTradeActivity;

/**
 * The login screen of the external cashier (CheckLoginActivity): LoginActivity, except that a
 * successful login continues the pending payment (YMDSTradeActivity) instead of opening the main
 * screen.
 */
public class LoginActivity2 extends LoginActivity {

	@Override
	public void startActivity(Intent intent) {
		if (intent.getComponent() != null
				&& MainTabActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent.setClass(this, YMDSTradeActivity.class);
		}
		super.startActivity(intent);
	}
}
