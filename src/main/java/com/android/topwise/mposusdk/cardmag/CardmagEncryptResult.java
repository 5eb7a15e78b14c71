/*
 * Holds the outcome of an encrypted magnetic card read: a byte result code, a success flag and one
 * encrypted string per track. The constructor sets every value once, and getters only read them
 * back.
 */
package com.android.topwise.mposusdk.cardmag;

/**
 * 读取磁卡结果对象
 * <p>
 *
 */
public class CardmagEncryptResult {
    /**
     * The result code and readSuccess are stored side by side and never checked against each other
     * here, so callers should read both.
     */
    private byte resultCode;
    private boolean readSuccess;
    /**
     * Track values are kept exactly as passed, including null.
     */
    private String track1EncryptData;
    private String track2EncryptData;
    private String track3EncryptData;


    public CardmagEncryptResult(byte resultCode, boolean readSuccess, String track1EncryptData, String track2EncryptData, String track3EncryptData) {
        this.resultCode = resultCode;
        this.readSuccess = readSuccess;
        this.track1EncryptData = track1EncryptData;
        this.track2EncryptData = track2EncryptData;
        this.track3EncryptData = track3EncryptData;
    }

    /**
     * 获取错误码
     * @return
     */
    public byte getResultCode() {
        return resultCode;
    }

    /**
     * 读取是否成功
     * @return
     */
    public boolean isReadSuccess() {
        return readSuccess;
    }

    /**
     * 获取磁道1数据
     * @return
     */
    public String getTrack1EncryptData() {
        return track1EncryptData;
    }

    /**
     * 获取磁道2数据
     * @return
     */
    public String getTrack2EncryptData() {
        return track2EncryptData;
    }

    /**
     * 获取磁道3数据
     * @return
     */
    public String getTrack3EncryptData() {
        return track3EncryptData;
    }

}
