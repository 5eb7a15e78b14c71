package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 6 位银行卡密码输入框: 6 个格子显示圆点, 数字由一个透明的输入框接收.
 * 密码也可在读卡器上输入, 这时只按位数显示圆点 (setTextValue).
 */
public class SecurityPasswordEditText extends FrameLayout {

	private static final int LENGTH = 6;

	private final EditText securityEdit;
	private final TextView[] boxes = new TextView[LENGTH];

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		border.setStroke((int) density, Color.parseColor("#CCCCCC"));
		row.setBackground(border);
		for (int i = 0; i < LENGTH; i++) {
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#CCCCCC"));
				row.addView(line, new LinearLayout.LayoutParams((int) density, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.BLACK);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			boxes[i] = box;
			row.addView(box, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		securityEdit = new EditText(context);
		securityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		securityEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		securityEdit.setCursorVisible(false);
		securityEdit.setBackgroundColor(Color.TRANSPARENT);
		securityEdit.setTextColor(Color.TRANSPARENT);
		securityEdit.setLongClickable(false);
		addView(securityEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		securityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showDots(s.length());
			}
		});
	}

	/** 接收数字的输入框 */
	public EditText getSecurityEdit() {
		return securityEdit;
	}

	/** 已输入的密码 */
	public String getPassword() {
		return securityEdit.getText().toString();
	}

	/** 在读卡器上输入密码时, 按已输入的位数显示圆点 */
	public void setTextValue(int length) {
		showDots(length);
	}

	private void showDots(int count) {
		for (int i = 0; i < LENGTH; i++) {
			boxes[i].setText(i < count ? "●" : "");
		}
	}
}
