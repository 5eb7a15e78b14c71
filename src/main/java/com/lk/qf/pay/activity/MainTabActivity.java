package com.lk.qf.pay.activity;

import android.os.Bundle;

import com.callatro.pay.R;

/**
 * 主界面
 */
public class MainTabActivity extends BaseActivity {

	/** 当前显示的页面: "shop" 伙伴, "notify" 消息 */
	public static String currentFName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
	}
}
