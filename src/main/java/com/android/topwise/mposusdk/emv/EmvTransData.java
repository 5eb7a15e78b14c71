/*
 * Parcelable set of inputs for a card transaction: amounts, serial number, date-time, terminal and
 * merchant ids and merchant name as byte arrays, plus type and option flags as single bytes. The
 * constructor and setters take values as given, with no length or range checks. Values travel
 * through a Parcel field by field in a fixed order.
 */
package com.android.topwise.mposusdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvTransData implements Parcelable {
    private byte[] transAmount;//每笔交易的授权金额
    private byte[] othersAmount;//每笔交易的其他金额
    private byte[] tradNo;//交易流水号
    private byte transType;//交易业务类型
    private byte[] transDateTime;//交易时间
    private byte cardType;//卡类型
    private byte emvFlow;//EMV流程标志
    private byte isSupportEcash;//是否支持电子现金
    private byte isSmEnable;//是否启用国密算法
    private byte isForceOnline;//是否强制联机
    private byte[] termId;//终端号
    private byte[] merId;//商户号
    private byte[] merName;//商户名

    /**
     * Arguments are positional and many share a type, so a swap still compiles; isEcashEnable is
     * stored in the isSupportEcash field, and arrays are kept by reference.
     */
    public EmvTransData(byte[] transAmount,
                        byte[] othersAmount,
                        byte[] tradNo,
                        byte transType,
                        byte[] transDateTime,
                        byte cardType,
                        byte emvFlow,
                        byte isEcashEnable,
                        byte isSmEnable,
                        byte isForceOnline,
                        byte[] termId,
                        byte[] merId,
                        byte[] merName) {
        this.transAmount = transAmount;
        this.othersAmount = othersAmount;
        this.tradNo = tradNo;
        this.transType = transType;
        this.transDateTime = transDateTime;
        this.cardType = cardType;
        this.emvFlow = emvFlow;
        this.isSupportEcash = isEcashEnable;
        this.isSmEnable = isSmEnable;
        this.isForceOnline = isForceOnline;
        this.termId = termId;
        this.merId = merId;
        this.merName = merName;
    }

    /**
     * 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is fixed: three arrays, transType, transDateTime, the five flag bytes from cardType to
     * isForceOnline, then the three id and name arrays. Bytes use writeByte and arrays use
     * writeValue, which adds a type tag, so the reader must call the matching method at each
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(transAmount);
        dest.writeValue(othersAmount);
        dest.writeValue(tradNo);
        dest.writeByte(transType);
        dest.writeValue(transDateTime);
        dest.writeByte(cardType);
        dest.writeByte(emvFlow);
        dest.writeByte(isSupportEcash);
        dest.writeByte(isSmEnable);
        dest.writeByte(isForceOnline);
        dest.writeValue(termId);
        dest.writeValue(merId);
        dest.writeValue(merName);
    }

    /**
     * Mirrors writeToParcel step by step; reading a byte where an array was written, or the
     * reverse, shifts every later field. A null array written by writeValue reads back as null.
     */
    public EmvTransData(Parcel source) {
        transAmount = (byte[]) source.readValue(byte[].class.getClassLoader());
        othersAmount = (byte[]) source.readValue(byte[].class.getClassLoader());
        tradNo = (byte[]) source.readValue(byte[].class.getClassLoader());
        transType = source.readByte();
        transDateTime = (byte[]) source.readValue(byte[].class.getClassLoader());
        cardType = source.readByte();
        emvFlow = source.readByte();
        isSupportEcash = source.readByte();
        isSmEnable = source.readByte();
        isForceOnline = source.readByte();
        termId = (byte[]) source.readValue(byte[].class.getClassLoader());
        merId = (byte[]) source.readValue(byte[].class.getClassLoader());
        merName = (byte[]) source.readValue(byte[].class.getClassLoader());
    }

    public static final Parcelable.Creator<EmvTransData> CREATOR
            = new Parcelable.Creator<EmvTransData>() {
        // Builds each instance through the Parcel constructor.
        public EmvTransData createFromParcel(Parcel source) {
            return new EmvTransData(source);
        }

        public EmvTransData[] newArray(int size) {
            return null;
        }
    };

    /**
     * Getters and setters pass arrays by reference; changes made after parcelling do not reach a
     * Parcel already written.
     */
    public byte[] getTransAmount() {
        return transAmount;
    }

    public void setTransAmount(byte[] transAmount) {
        this.transAmount = transAmount;
    }

    public byte[] getOthersAmount() {
        return othersAmount;
    }

    public void setOthersAmount(byte[] othersAmount) {
        this.othersAmount = othersAmount;
    }

    public byte[] getTradNo() {
        return tradNo;
    }

    public void setTradNo(byte[] tradNo) {
        this.tradNo = tradNo;
    }

    /**
     * Type and flag fields are raw bytes; this class enforces no set of allowed values.
     */
    public byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public byte[] getTransDateTime() {
        return transDateTime;
    }

    public void setTransDateTime(byte[] transDateTime) {
        this.transDateTime = transDateTime;
    }

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte getEmvFlow() {
        return emvFlow;
    }

    public void setEmvFlow(byte emvFlow) {
        this.emvFlow = emvFlow;
    }

    public byte getIsSupportEcash() {
        return isSupportEcash;
    }

    public void setIsSupportEcash(byte isSupportEcash) {
        this.isSupportEcash = isSupportEcash;
    }

    public byte getIsSmEnable() {
        return isSmEnable;
    }

    public void setIsSmEnable(byte isSmEnable) {
        this.isSmEnable = isSmEnable;
    }

    public byte getIsForceOnline() {
        return isForceOnline;
    }

    public void setIsForceOnline(byte isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    public byte[] getTermId() {
        return termId;
    }

    public void setTermId(byte[] termId) {
        this.termId = termId;
    }

    public byte[] getMerId() {
        return merId;
    }

    public void setMerId(byte[] merId) {
        this.merId = merId;
    }

    public byte[] getMerName() {
        return merName;
    }

    public void setMerName(byte[] merName) {
        this.merName = merName;
    }
}
