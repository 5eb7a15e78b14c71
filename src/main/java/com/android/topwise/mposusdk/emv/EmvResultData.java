/*
 * Parcelable carrier for a card transaction result: a card number String plus seven byte arrays,
 * settable after construction and moved through a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, the string first and then the arrays with writeValue
 * and readValue. CREATOR builds instances from a Parcel through that constructor.
 */
package com.android.topwise.mposusdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvResultData implements Parcelable {

    private String cardNumber;
    private byte[] pinblock;
    private byte[] tradAmount;
    private byte[] transDateTime;
    private byte[] tradTermId;
    private byte[] tradMerId;
    private byte[] tradNo;
    private byte[] encryptHWSn;

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue records a type tag before each array, which lets a null array come back as null;
     * a new field must go at the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeValue(pinblock);
        dest.writeValue(tradAmount);
        dest.writeValue(transDateTime);
        dest.writeValue(tradTermId);
        dest.writeValue(tradMerId);
        dest.writeValue(tradNo);
        dest.writeValue(encryptHWSn);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; each readValue yields a new array or
     * null.
     */
    public EmvResultData(Parcel source) {
        cardNumber = source.readString();
        pinblock = (byte[]) source.readValue(byte[].class.getClassLoader());
        tradAmount = (byte[]) source.readValue(byte[].class.getClassLoader());
        transDateTime = (byte[]) source.readValue(byte[].class.getClassLoader());
        tradTermId = (byte[]) source.readValue(byte[].class.getClassLoader());
        tradMerId = (byte[]) source.readValue(byte[].class.getClassLoader());
        tradNo = (byte[]) source.readValue(byte[].class.getClassLoader());
        encryptHWSn = (byte[]) source.readValue(byte[].class.getClassLoader());

    }

    /**
     * Arrays are stored as given, not copied, so later changes by the caller show through the
     * getters.
     */
    public EmvResultData(String cardNumber,
                         byte[] pinblock,
                         byte[] tradAmount,
                         byte[] transDateTime,
                         byte[] tradTermId,
                         byte[] tradMerId,
                         byte[] tradNo,
                         byte[] encryptHWSn) {

        this.cardNumber = cardNumber;
        this.pinblock = pinblock;
        this.tradAmount = tradAmount;
        this.transDateTime = transDateTime;
        this.tradTermId = tradTermId;
        this.tradMerId = tradMerId;
        this.tradNo = tradNo;
        this.encryptHWSn = encryptHWSn;
    }

    /**
     * Setters and getters also hand arrays over by reference.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setPinblock(byte[] pinblock) {
        this.pinblock = pinblock;
    }

    public byte[] getPinblock() {
        return pinblock;
    }


    public void setTradAmount(byte[] tradAmount) {
        this.tradAmount = tradAmount;
    }

    public byte[] getTradAmount() {
        return tradAmount;
    }

    public void setTransDateTime(byte[] transDateTime) {
        this.transDateTime = transDateTime;
    }

    public byte[] getTransDateTime() {
        return transDateTime;
    }

    public void setTradTermId(byte[] tradTermId) {
        this.tradTermId = tradTermId;
    }

    public byte[] getTradTermId() {
        return tradTermId;
    }

    public void setTradMerId(byte[] tradMerId) {
        this.tradMerId = tradMerId;
    }

    public byte[] getTradMerId() {
        return tradMerId;
    }

    public void setTradNo(byte[] tradNo) {
        this.tradNo = tradNo;
    }

    public byte[] getTradNo() {
        return tradNo;
    }


    public void setEncryptHWSn(byte[] encryptHWSn) {
        this.encryptHWSn = encryptHWSn;
    }

    public byte[] getEncryptHWSn() {
        return encryptHWSn;
    }

    /**
     * Returns the same object as the public CREATOR field.
     */
    public static Parcelable.Creator<EmvResultData> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<EmvResultData> CREATOR
            = new Parcelable.Creator<EmvResultData>() {
        // Delegates to the Parcel constructor, so it depends on the field order writeToParcel
        // used.
        public EmvResultData createFromParcel(Parcel source) {
            return new EmvResultData(source);
        }

        public EmvResultData[] newArray(int size) {
            return null;
        }
    };
}
