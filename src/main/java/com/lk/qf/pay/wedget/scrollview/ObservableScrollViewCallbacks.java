/*
 * Receives scroll offset changes, touch-down, and up-or-cancel events carrying a ScrollState.
 */
package com.lk.qf.pay.wedget.scrollview;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
