package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带清除按钮的输入框, 并可关联一个弹出视图 (如历史号码列表): 获得焦点或点击输入框时显示, 失去焦点时隐藏.
 */
public class EditTextWithClear2 extends EditTextWithClear4 {

	private View popView;

	public EditTextWithClear2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 关联的弹出视图 */
	public void setPopView(View view) {
		this.popView = view;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (popView != null) {
			popView.setVisibility(focused ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a tap beside the clear icon shows the pop view
		boolean onClearIcon = getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight();
		if (event.getAction() == MotionEvent.ACTION_UP && !onClearIcon && popView != null) {
			popView.setVisibility(View.VISIBLE);
		}
		return super.onTouchEvent(event);
	}
}
