package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.callatro.pay.R;
import com.lk.qf.pay.wedget.CommonTitleBar;

/**
 * Menu screen: opens account opening. The withdraw button is wired but does nothing.
 */
public class YiminbaoActivity extends BaseActivity implements
		View.OnClickListener {

	private CommonTitleBar title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiminbao);
		title = (CommonTitleBar) findView(R.id.titlebar);
		title.setActName("易民宝").setCanClickDestory(this, true);

		findViewById(R.id.openAccountButton).setOnClickListener(this);
		findViewById(R.id.withdrawButton).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.openAccountButton: {
				startActivity(new Intent(this, OpenAccountActivity.class));
			}
			break;
			case R.id.withdrawButton: {

			}
			break;
		}
	}

}
