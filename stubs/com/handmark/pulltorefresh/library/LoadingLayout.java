// Stand-in for the pull-to-refresh library (not served by any registry): the text shown above or below
// the list while it is pulled, released and refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingLayout extends TextView implements ILoadingLayout {

	private CharSequence pullLabel = "下拉刷新", refreshingLabel = "正在加载", releaseLabel = "放开以刷新";

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setVisibility(GONE);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}

	/** the image beside the label */
	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	void showPull(boolean farEnough) {
		setVisibility(VISIBLE);
		setText(farEnough ? releaseLabel : pullLabel);
	}

	void showRefreshing() {
		setVisibility(VISIBLE);
		setText(refreshingLabel);
	}

	void reset() {
		setVisibility(GONE);
	}
}
