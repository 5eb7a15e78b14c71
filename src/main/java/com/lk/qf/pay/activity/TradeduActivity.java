/*
 * Shows the activity_tradedu layout and closes itself when the back text inside the titlebar_wd
 * title bar is tapped.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callatro.pay.R;

public class TradeduActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradedu);
		TextView topBack = (TextView) findViewById(R.id.titlebar_wd).findViewById(R.id.common_title_tv_btnback_des);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeduActivity.this.finish();
			}
		});
	}
	 
	
}
