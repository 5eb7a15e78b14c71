package com.lk.qf.pay.wedget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊效果: 当前页原大, 两侧的页缩小到 85% 并变淡, 随滑动渐变.
 */
public class GalleryTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.6f;

	@Override
	public void transformPage(View page, float position) {
		float offset = Math.min(Math.abs(position), 1f);
		float scale = 1f - (1f - MIN_SCALE) * offset;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
	}
}
