/*
 * Static market-news screen that loads its layout, sets the title text, and makes the title bar's
 * back text finish the activity.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.callatro.pay.R;

public class MarketDynamicsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_market_dynamics);
		
		View layout = findViewById(R.id.titlebar_wd);
		TextView title = (TextView) layout.findViewById(R.id.common_title_name);
		title.setText("市场动态");
		// The back control here is a TextView inside the shared title layout, looked up from that
		// layout rather than from the activity root.
		TextView topBack = (TextView) layout.findViewById(R.id.common_title_tv_btnback_des);
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketDynamicsActivity.this.finish();
			}
		});
	}

}
