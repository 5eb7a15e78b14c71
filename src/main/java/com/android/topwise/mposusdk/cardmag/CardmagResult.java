/*
 * Holds the outcome of a plain-text magnetic card read: a byte result code, a success flag and a
 * TrackData object. The constructor sets them once, and getters only read them back.
 */
package com.android.topwise.mposusdk.cardmag;

/**
 * 读取磁卡结果对象
 * <p>
 *
 */
public class CardmagResult {
    private byte resultCode;
    private boolean readSuccess;
    /**
     * Kept as passed, so it may be null.
     */
    private TrackData trackData;

    public CardmagResult(byte resultCode, boolean readSuccess, TrackData trackData) {
        this.resultCode = resultCode;
        this.readSuccess = readSuccess;
        this.trackData = trackData;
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
     * 获取磁卡数据
     * @return
     */
    public TrackData getTrackData() {
        return trackData;
    }

}
