/*
 * Shows a help screen whose title bar and body label both display the "title" string passed in the
 * launching Intent; the title bar's back row closes it.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;

public class CashinHelpActivity extends BaseActivity {
	private TextView tv_context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashin_help);
		View v=findViewById(R.id.titlebar_wd);
		LinearLayout common_title_back=(LinearLayout) v.findViewById(R.id.common_title_back);
		TextView title=(TextView) v.findViewById(R.id.common_title_name);
		TextView tv=(TextView) findViewById(R.id.tv_tv);
		// The lookup is scoped to the title bar view, not the whole layout.
		tv_context=(TextView) v.findViewById(R.id.tv_context);
		// If the extra is absent, getStringExtra returns null and TextView.setText treats null as
		// empty text.
		title.setText(getIntent().getStringExtra("title"));
		title.setText(getIntent().getStringExtra("title"));
		tv.setText(getIntent().getStringExtra("title"));
		common_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
