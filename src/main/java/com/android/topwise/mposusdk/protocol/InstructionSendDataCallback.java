package com.android.topwise.mposusdk.protocol;

/**
 * state carries the device's status code or one of the local codes 64, 65, -95 or -96. data is
 * null for the local codes.
 */
public interface InstructionSendDataCallback {

    /**
     * @param state 返回状态码
     * @param data  返回数据
     */
    void onReceiveData(byte state, byte[] data);
}
