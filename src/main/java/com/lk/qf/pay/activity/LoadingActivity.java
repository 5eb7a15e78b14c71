/*
 * Full-screen splash screen that waits one second, then starts ResultActivity and finishes itself.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.callatro.pay.R;

public class LoadingActivity extends Activity{
	final int  DOWN_ERROR = 11;
	private boolean versionChecked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_loading);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Assigned here before postDelayed uses it; the field declared below starts as null.
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				toMain();
			}
		}, 1000);
	}
	Handler handler = null;
	private void toMain(){
		startActivity(new Intent(this, ResultActivity.class));
		// Finishing removes the splash from the back stack, so Back from ResultActivity does not
		// return here.
		finish();
	}
}
