package com.lk.qf.pay.wedget;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 对话框内容排版: 布局完成后, 内容只有一行时居中显示, 多行时左对齐; 只执行一次.
 */
public class OnTvGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final TextView textView;

	public OnTvGlobalLayoutListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void onGlobalLayout() {
		textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if (textView.getLineCount() > 1) {
			textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		} else {
			textView.setGravity(Gravity.CENTER);
		}
	}
}
