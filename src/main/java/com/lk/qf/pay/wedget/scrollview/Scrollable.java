package com.lk.qf.pay.wedget.scrollview;

import android.view.ViewGroup;

/**
 * A scrolling view that reports to ObservableScrollViewCallbacks and can be scrolled to a given y.
 */
public interface Scrollable {

    /**
     * Set a ViewGroup to listen the ScrollView's touch event.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();
}
