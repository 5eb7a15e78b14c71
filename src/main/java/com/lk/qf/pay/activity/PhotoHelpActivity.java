/*
 * Shows a help screen for taking photos. Its title text is set in code, and tapping the title
 * bar's back area closes the activity.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;

public class PhotoHelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_help);
		View view = findViewById(R.id.titlebar_wd);
		LinearLayout topBack = (LinearLayout) view.findViewById(R.id.common_title_back);
		TextView topName = (TextView) view.findViewById(R.id.common_title_name);
		topName.setText("拍照帮助");
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
