/*
 * Direction of a scroll, or STOP, passed to onUpOrCancelMotionEvent.
 */
package com.lk.qf.pay.wedget.scrollview;

public enum ScrollState {
    STOP, UP, DOWN
}
