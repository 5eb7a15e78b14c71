package com.lk.qf.pay.wedget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的 ListView. 列表总有一个刷新头 (header, 不可点击), 所以点击行的 position 比适配器下标大 1.
 */
public class CustomListView extends ListView {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final LinearLayout headerLayout;
	private final TextView headerView;
	private final int headerHeight;
	private int state = STATE_DONE;
	private boolean canRefresh = true;
	private boolean canLoadMore = true;
	private boolean tracking;
	private float startY;
	private OnRefreshListener refreshListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headerLayout = new LinearLayout(context);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		addHeaderView(headerLayout, null, false);
		setHeaderPadding(-headerHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 是否可以下拉刷新 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		if (!canRefresh) {
			state = STATE_DONE;
			setHeaderPadding(-headerHeight);
		}
	}

	/** 是否可以加载更多 (本列表一次取全数据, 记录此开关) */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	/** 刷新结束, 收起刷新头 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		setHeaderPadding(-headerHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && refreshListener != null && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tracking = getFirstVisiblePosition() == 0;
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!tracking && getFirstVisiblePosition() == 0) {
					tracking = true;
					startY = ev.getY();
				}
				if (tracking) {
					int pulled = (int) ((ev.getY() - startY) / 2);
					if (pulled > 0) {
						state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
						headerView.setText(state == STATE_RELEASE ? "松开立即刷新" : "下拉可以刷新");
						setHeaderPadding(pulled - headerHeight);
						setSelection(0);
						return true;
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeaderPadding(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					headerView.setText("正在刷新...");
					setHeaderPadding(0);
					refreshListener.onRefresh();
					return true;
				} else if (state == STATE_PULL) {
					state = STATE_DONE;
					setHeaderPadding(-headerHeight);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderPadding(int top) {
		headerLayout.setPadding(0, top, 0, 0);
	}
}
