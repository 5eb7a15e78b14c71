package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.CommonTitleBar;

/**
 * 关于: the app name and its version.
 */
public class AboutActivity extends BaseActivity {

	private CommonTitleBar title;
	private TextView appNameText;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		title = (CommonTitleBar) findViewById(R.id.titlebar_about);
		title.setActName("关于我们").setCanClickDestory(this, true);
		appNameText = (TextView) findViewById(R.id.aboutAppNameText);
		versionText = (TextView) findViewById(R.id.aboutVersionText);
		appNameText.setText(getString(R.string.app_name));
		versionText.setText("V" + Utils.getVersion(this));
	}
}
