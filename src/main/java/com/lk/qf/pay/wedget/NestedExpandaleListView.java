package com.lk.qf.pay.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 展开全部子项高度的 ExpandableListView, 用于嵌在 ScrollView 中.
 */
public class NestedExpandaleListView extends ExpandableListView {

	public NestedExpandaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
