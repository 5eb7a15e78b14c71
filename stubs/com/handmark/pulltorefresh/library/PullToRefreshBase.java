// Stand-in for the pull-to-refresh library (not served by any registry): a vertical layout of a header,
// the refreshable view and a footer. Pulling down at the top (or up at the bottom) past a threshold and
// letting go starts a refresh and calls the listener; onRefreshComplete hides the header or footer again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header, footer;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing, scrollingWhileRefreshing;
	private float downY;
	private int pulling; // 1 down from the start, -1 up from the end
	private final int threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** whether the refreshable view shows its first (start) or last (end) content */
	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** children given in a layout go into the refreshable view */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final LoadingLayout getFooterLayout() {
		return footer;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}

			@Override
			public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
				if (includeStart) header.setLoadingDrawable(drawable);
				if (includeEnd) footer.setLoadingDrawable(drawable);
			}
		};
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		header.reset();
		footer.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = event.getY() - downY;
			return (dy > 0 && mode.allowsStart() && isReadyForPullStart())
					|| (dy < 0 && mode.allowsEnd() && isReadyForPullEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return !scrollingWhileRefreshing;
		}
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dy > 0 && mode.allowsStart()) {
				pulling = 1;
				header.showPull(dy >= threshold);
			} else if (dy < 0 && mode.allowsEnd()) {
				pulling = -1;
				footer.showPull(-dy >= threshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling != 0 && Math.abs(dy) >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing(pulling > 0);
			} else {
				onRefreshComplete();
			}
			return true;
		default:
			return false;
		}
	}

	/** starts a refresh from the start (pull down) or the end (pull up), as a release past the threshold does */
	public final void setRefreshing(boolean fromStart) {
		refreshing = true;
		(fromStart ? header : footer).showRefreshing();
		if (listener != null) {
			if (fromStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}
}
