package com.lk.qf.pay.wedget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;

/**
 * 界面顶部标题栏: 左边返回键, 中间标题, 右边可选的文字按钮 (默认隐藏).
 */
public class CommonTitleBar extends RelativeLayout {

	/** 返回键, id 为 R.id.btn_back */
	public TextView btn_back;
	private TextView tv_title;
	/** 右侧按钮, 默认隐藏 */
	public TextView tv_more;

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#3F8FF0"));
		}
		int height = dp(48);
		setMinimumHeight(height);

		btn_back = new TextView(context);
		btn_back.setId(R.id.btn_back);
		btn_back.setText("〈 返回");
		btn_back.setTextColor(Color.WHITE);
		btn_back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btn_back.setGravity(Gravity.CENTER_VERTICAL);
		btn_back.setPadding(dp(12), 0, dp(12), 0);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(btn_back, backParams);

		tv_title = new TextView(context);
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setSingleLine(true);
		tv_title.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(tv_title, titleParams);

		tv_more = new TextView(context);
		tv_more.setTextColor(Color.WHITE);
		tv_more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_more.setGravity(Gravity.CENTER_VERTICAL);
		tv_more.setPadding(dp(12), 0, dp(12), 0);
		tv_more.setVisibility(View.GONE);
		LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		moreParams.addRule(ALIGN_PARENT_RIGHT);
		moreParams.addRule(CENTER_VERTICAL);
		addView(tv_more, moreParams);
	}

	/** 设置标题, 返回自身以便连写 */
	public CommonTitleBar setActName(String name) {
		tv_title.setText(name);
		return this;
	}

	/** canClick 为 true 时点返回键关闭 activity, 否则返回键不响应 */
	public CommonTitleBar setCanClickDestory(final Activity activity, boolean canClick) {
		if (canClick) {
			btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		} else {
			btn_back.setOnClickListener(null);
			btn_back.setClickable(false);
		}
		return this;
	}

	public TextView getBtn_back() {
		return btn_back;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
