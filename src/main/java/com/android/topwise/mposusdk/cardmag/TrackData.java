package com.android.topwise.mposusdk.cardmag;

/**
 * Plain magnetic stripe data as MagCardBinder parses it: the track texts without sentinels, the
 * BCD-formatted tracks 2 and 3, and the card number, expiry date (YYMM) and service code read
 * from track 2 (or number and expiry from track 3).
 */
public class TrackData {

    private String firstTrackData;
    private String secondTrackData;
    private String thirdTrackData;
    private String formatTrackData;
    private String cardno;
    private String expiryDate;
    private String serviceCode;

    public void setFirstTrackData(String firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    public void setSecondTrackData(String secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public void setThirdTrackData(String thirdTrackData) {
        this.thirdTrackData = thirdTrackData;
    }

    public void setFormatTrackData(String formatTrackData) {
        this.formatTrackData = formatTrackData;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }
}
