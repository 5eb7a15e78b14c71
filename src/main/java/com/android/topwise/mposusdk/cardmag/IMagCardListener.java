/*
 * Client callbacks for a plain card read: a TrackData on success, or a failure.
 */
package com.android.topwise.mposusdk.cardmag;

/**
 * 客户端设置监听磁道明文数据回调接口
 */

public interface IMagCardListener {
    void onSuccess(TrackData trackData);

    void onError(int code);

    void onGetTrackFail();

    void onTimeout();

    void onCanceled();
}
