package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * ViewPager 的圆点页码指示器. 当前位置由 ViewPager 的滚动位置算出 (跟随手指滑动),
 * 不占用 ViewPager 的 OnPageChangeListener, 调用方仍可自己设置监听.
 */
public class CirclePageIndicator extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;
	private ViewPager viewPager;

	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 10 * density;
		fillPaint.setColor(Color.WHITE);
		pagePaint.setColor(Color.argb(0x88, 0xFF, 0xFF, 0xFF));
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		}
		viewPager = pager;
		if (pager != null) {
			pager.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		}
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * spacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * spacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float step = 2 * radius + spacing;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, pagePaint);
		}
		float position = viewPager.getCurrentItem();
		int pageWidth = viewPager.getWidth() + viewPager.getPageMargin();
		if (pageWidth > 0) {
			position = (float) viewPager.getScrollX() / pageWidth;
		}
		position = Math.max(0, Math.min(count - 1, position));
		canvas.drawCircle(left + position * step, cy, radius, fillPaint);
	}
}
