/*
 * Callback for a card search passed to IPbocManager.checkCard, with one method per outcome; only
 * the magnetic-card case carries TrackData.
 */
package com.android.topwise.mposusdk.emv;

import com.android.topwise.mposusdk.cardmag.TrackData;

public interface ICheckCardListener {
    /**
     * 刷卡超时
     */
    void onTimeout();

    /**
     * 刷卡异常
     */
    void onError(int errCode);

    /**
     * 刷卡取消
     */
    void onCanceled();

    /**
     * 刷卡失败
     */
    void onSwipeCardFail();

    /**
     * 获取到msr
     */
    void onFindMagCard(TrackData trackData);

    /**
     * 获取到IC卡
     */
    void onFindICCard();

    /**
     * 获取到射频卡
     */
    void onFindRFCard();
}
