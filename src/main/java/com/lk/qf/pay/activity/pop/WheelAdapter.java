package com.lk.qf.pay.activity.pop;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    // Items count
    int getItemsCount();


    /**
     * Returns the text shown for the item at the given index.
     */
    String getItem(int index);

    // Maximum length of text to fit in
    int getMaximumLength();
}
