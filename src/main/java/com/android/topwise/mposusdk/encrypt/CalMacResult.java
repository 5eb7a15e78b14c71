/*
 * Holds the outcome of a MAC calculation: a one-byte status code, whose values are listed on the
 * field below, and the MAC bytes, both fixed at construction.
 */
package com.android.topwise.mposusdk.encrypt;

/**
 * Mac计算结果类
 *
 */
public class CalMacResult {
    /**
     * 0：成功
     * 1: 失败
     * 2:error input
     *0xe0:key is not exist
     */
    private byte commResult;

    private byte[] macValue;

    public CalMacResult(byte commResult, byte[] macValue) {
        this.commResult = commResult;
        this.macValue = macValue;
    }

    public byte getCommResult() {
        return commResult;
    }

    public byte[] getMacValue() {
        return macValue;
    }
}
