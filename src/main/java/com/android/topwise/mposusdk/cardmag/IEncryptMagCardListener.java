/*
 * Client callbacks for an encrypted card read: track strings on success, or a failure.
 */
package com.android.topwise.mposusdk.cardmag;

/**
 * 客户端设置监听磁道加密数据回调接口
 */

public interface IEncryptMagCardListener {
    void onSuccess(String[] result);

    void onError(int code);

    void onGetTrackFail();

    void onTimeout();

    void onCanceled();
}
