package com.android.topwise.mposusdk.device;

/**
 * Result callback for getClientVersionInfo; it is called on the thread that made the request.
 */
public interface GetClientVersionInfoListener {

    /**
     * 获取版本信息失败
     *
     * @param errorCode 错误码
     * @param message   错误信息
     */
    void onFail(byte errorCode, String message);

    /**
     * 获取版本信息成功
     *
     * @param clientVersion 版本信息
     */
    void onSuccess(String clientVersion);
}
