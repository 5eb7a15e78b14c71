package com.lk.qf.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈加提示文字.
 */
public class MyDialog extends Dialog {

	private final TextView textView;

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(8 * density);
		layout.setBackground(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (12 * density);
		layout.addView(textView, textParams);

		setContentView(layout);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.2f);
		}
	}

	/** 提示文字 */
	public void setText(String text) {
		textView.setText(text);
	}
}
