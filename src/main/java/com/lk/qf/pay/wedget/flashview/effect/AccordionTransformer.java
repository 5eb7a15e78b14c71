/*
 * Squeezes ViewPager pages horizontally: a page moving off to the left shrinks toward its right
 * edge, one arriving from the right grows out from its left edge, and pages further away reset to
 * full width around their centre.
 */
package com.lk.qf.pay.wedget.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AccordionTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5F);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5F);
			ViewHelper.setScaleX(view, 1);
		} else if (position <= 0) { // [-1,0]
			ViewHelper.setPivotX(view, view.getMeasuredWidth());
			ViewHelper.setPivotY(view, 0F);
			// At position -0.25 the page is drawn at 75% width, anchored to its right edge; at -1
			// it collapses to zero width.
			ViewHelper.setScaleX(view, 1 + position);
		} else if (position <= 1) { // (0,1]
			ViewHelper.setPivotX(view, 0F);
			ViewHelper.setPivotY(view, 0F);
			ViewHelper.setScaleX(view, 1 - position);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5F);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5F);
			ViewHelper.setScaleX(view, 1);
		}
	}
}
