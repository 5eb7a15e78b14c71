package com.lk.qf.pay.wedget.flashview.effect;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		// Off-screen branches reset nothing, so scale and rotation keep the last values set in the
		// visible range.
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
		} else if (position <= 0) { // [-1,0]
			ViewHelper.setScaleX(view, 1 + position);
			ViewHelper.setScaleY(view, 1 + position);
			// One full turn per page width; at -0.25 the page is scaled 0.75 and rotated -90
			// degrees.
			ViewHelper.setRotation(view, position * 360);
		} else if (position <= 1) { // (0,1]
			ViewHelper.setScaleX(view, 1 - position);
			ViewHelper.setScaleY(view, 1 - position);
			ViewHelper.setRotation(view, position * 360);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
		}
	}
}
