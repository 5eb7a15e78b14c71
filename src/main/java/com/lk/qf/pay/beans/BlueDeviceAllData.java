/*
 * Collects the data for one card payment read from a device: order and amount, device identifiers,
 * several random values, and two data groups, one for magnetic-stripe reads and one for IC chip
 * reads. Every value is a String with its own getter and setter, and nothing is checked, converted
 * or derived between fields. Only deviceType has a default; all others start null.
 */
package com.lk.qf.pay.beans;

public class BlueDeviceAllData {
    private String payType;// 支付方式
    private String payAmt;// 支付金额
    private String prdordNo;//  订单号
    private String termNo;// 设备号
    /**
     * Stays "01" until setDeviceType runs; setting null replaces the default.
     */
    private String deviceType = "01";    //设备类型，默认为01
    private String random;//随机数
    private String mac;// mac
    private String rate;//费率
    /**
     * trackRandom and pinRandom are stored apart from random, and setting one never changes
     * another.
     */
    private String trackRandom;
    private String pinRandom;
    /**
     * Held independently of icField55; setting either one leaves the other unchanged.
     */
    private String icEncryptedField55;
    private String carType;//卡类型
    private String deviceSN;//  SN号


    //数据组①
    private String magTrack1Data;
    private String magTrack2Data;
    private String magTrack3Data;
    /**
     * Stored and returned exactly as set, with no masking or encoding in this class.
     */
    private String cardPin;//密码
    private String magPan;     //卡号
    private String magExpDate;     //有效期
    //数据组②
    private String icSequenceNum;
    private String icPan;      //卡号
    private String icExpDate;//有效期
    private String icEffDate;//生效日期
    private String icTrack2Data; //二磁
    /**
     * Independent of icTrack2Data; the two are not kept in step.
     */
    private String icEncryptedTrack2Data;//二磁加密
    private String icField55;

    public String getTrackRandom() {
        return trackRandom;
    }

    public void setTrackRandom(String trackRandom) {
        this.trackRandom = trackRandom;
    }

    public String getPinRandom() {
        return pinRandom;
    }

    public void setPinRandom(String pinRandom) {
        this.pinRandom = pinRandom;
    }

    public String getIcEncryptedField55() {
        return icEncryptedField55;
    }

    public void setIcEncryptedField55(String icEncryptedField55) {
        this.icEncryptedField55 = icEncryptedField55;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * A new instance returns "01" here.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public String getPrdordNo() {
        return prdordNo;
    }

    public void setPrdordNo(String prdordNo) {
        this.prdordNo = prdordNo;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    /**
     * Returns the stored value unchanged, or null if it was never set.
     */
    public String getCardPin() {
        return cardPin;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public String getMagTrack1Data() {
        return magTrack1Data;
    }

    public void setMagTrack1Data(String magTrack1Data) {
        this.magTrack1Data = magTrack1Data;
    }

    public String getMagTrack2Data() {
        return magTrack2Data;
    }

    public void setMagTrack2Data(String magTrack2Data) {
        this.magTrack2Data = magTrack2Data;
    }

    public String getMagTrack3Data() {
        return magTrack3Data;
    }

    public void setMagTrack3Data(String magTrack3Data) {
        this.magTrack3Data = magTrack3Data;
    }

    public String getMagPan() {
        return magPan;
    }

    public void setMagPan(String magPan) {
        this.magPan = magPan;
    }

    public String getMagExpDate() {
        return magExpDate;
    }

    public void setMagExpDate(String magExpDate) {
        this.magExpDate = magExpDate;
    }

    public String getIcSequenceNum() {
        return icSequenceNum;
    }

    public void setIcSequenceNum(String icSequenceNum) {
        this.icSequenceNum = icSequenceNum;
    }

    public String getIcPan() {
        return icPan;
    }

    public void setIcPan(String icPan) {
        this.icPan = icPan;
    }

    public String getIcTrack2Data() {
        return icTrack2Data;
    }

    public void setIcTrack2Data(String icTrack2Data) {
        this.icTrack2Data = icTrack2Data;
    }

    public String getIcEncryptedTrack2Data() {
        return icEncryptedTrack2Data;
    }

    public void setIcEncryptedTrack2Data(String icEncryptedTrack2Data) {
        this.icEncryptedTrack2Data = icEncryptedTrack2Data;
    }

    public String getIcExpDate() {
        return icExpDate;
    }

    public void setIcExpDate(String icExpDate) {
        this.icExpDate = icExpDate;
    }

    public String getIcEffDate() {
        return icEffDate;
    }

    public void setIcEffDate(String icEffDate) {
        this.icEffDate = icEffDate;
    }

    public String getIcField55() {
        return icField55;
    }

    public void setIcField55(String icField55) {
        this.icField55 = icField55;
    }


}
