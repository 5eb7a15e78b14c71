package com.lk.qf.pay.wedget.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

public class InRightDownTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		// Height is read once for the left branch; the right branch reads getHeight again, which
		// gives the same value.
		int pageHeight = view.getHeight();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(1);
			view.setTranslationY(0);
		} else if (position <= 0) { // [-1,0]
			// The left page moves up by its offset: at -0.5 on a 400px page it shifts -200px and
			// alpha is 0.5.
			view.setTranslationY(pageHeight * position);
			view.setAlpha(1 + position);
		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			view.setTranslationY(view.getHeight() * position);
			view.setAlpha(1 - position);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setTranslationY(0);
			view.setAlpha(1);
		}
	}
}
