// Stand-in for the pull-to-refresh library (not served by any registry): the labels of a loading layout.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);
}
