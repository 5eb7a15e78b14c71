/*
 * Carries the result of a key load as both the raw status byte and a boolean flag; the constructor
 * takes both, so neither is derived from the other.
 */
package com.android.topwise.mposusdk.encrypt;

/**
 * 下载密钥接口返回类
 *
 */
public class LoadKeyResult {
    /**
     * 0：成功
     * 1：失败
     */
    private byte resultCode;
    /**
     * 是否成功的标识，true：下载成功，false：下载失败
     */
    private boolean success;

    public LoadKeyResult(byte resultCode, boolean success) {
        this.resultCode = resultCode;
        this.success = success;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return success;
    }


}
