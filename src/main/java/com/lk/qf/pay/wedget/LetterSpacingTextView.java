package com.lk.qf.pay.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 加大字间距的 TextView, 用于显示卡号; 布局未设置字间距时使用 0.15em.
 */
public class LetterSpacingTextView extends TextView {

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getLetterSpacing() == 0f) {
			setLetterSpacing(0.15f);
		}
	}
}
