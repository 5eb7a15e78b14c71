package com.yh200.yl.comm;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;

/**
 * Holds the listener of the latest request of each kind, and the RSA keys, for the code that
 * handles the reader's replies. Listeners are read on the transport's threads, hence volatile.
 */
public class CallbackRegistry {
    private volatile RsaKeyPair rsaKeys;
    private volatile ConnectListener connectListener;
    private volatile DisconnectMPosListener disconnectMPosListener;
    private volatile CancelOperateListener cancelOperateListener;
    private volatile Des3EncryptListener des3EncryptListener;
    private volatile GetCardInfoListener cardInfoListener;
    private volatile GetMPosDateTimeListener mPosDateTimeListener;
    private volatile GetMPosElectricityListener mPosElectricityListener;
    private volatile GetMPosInfoListener mPosInfoListener;
    private volatile GetPinblockListener pinblockListener;
    private volatile LoadAWorkKeyListener aWorkKeyListener;
    private volatile LoadMainKeyListener mainKeyListener;
    /** PIN key (device key type 0). */
    private volatile LoadWorkKeyListener workKeyListener;
    /** MAC key (device key type 1). */
    private volatile LoadWorkKeyListener workKeyListener2;
    /** Track key (device key type 2). */
    private volatile LoadWorkKeyListener workKeyListener3;

    public RsaKeyPair getRsaKeys() {
        return rsaKeys;
    }

    public void setRsaKeys(RsaKeyPair rsaKeys) {
        this.rsaKeys = rsaKeys;
    }

    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public DisconnectMPosListener getDisconnectMPosListener() {
        return disconnectMPosListener;
    }

    public void setDisconnectMPosListener(DisconnectMPosListener disconnectMPosListener) {
        this.disconnectMPosListener = disconnectMPosListener;
    }

    public CancelOperateListener getCancelOperateListener() {
        return cancelOperateListener;
    }

    public void setCancelOperateListener(CancelOperateListener cancelOperateListener) {
        this.cancelOperateListener = cancelOperateListener;
    }

    public Des3EncryptListener getDes3EncryptListener() {
        return des3EncryptListener;
    }

    public void setDes3EncryptListener(Des3EncryptListener des3EncryptListener) {
        this.des3EncryptListener = des3EncryptListener;
    }

    public GetCardInfoListener getCardInfoListener() {
        return cardInfoListener;
    }

    public void setCardInfoListener(GetCardInfoListener cardInfoListener) {
        this.cardInfoListener = cardInfoListener;
    }

    public GetMPosDateTimeListener getMPosDateTimeListener() {
        return mPosDateTimeListener;
    }

    public void setMPosDateTimeListener(GetMPosDateTimeListener mPosDateTimeListener) {
        this.mPosDateTimeListener = mPosDateTimeListener;
    }

    public GetMPosElectricityListener getMPosElectricityListener() {
        return mPosElectricityListener;
    }

    public void setMPosElectricityListener(GetMPosElectricityListener mPosElectricityListener) {
        this.mPosElectricityListener = mPosElectricityListener;
    }

    public GetMPosInfoListener getMPosInfoListener() {
        return mPosInfoListener;
    }

    public void setMPosInfoListener(GetMPosInfoListener mPosInfoListener) {
        this.mPosInfoListener = mPosInfoListener;
    }

    public GetPinblockListener getPinblockListener() {
        return pinblockListener;
    }

    public void setPinblockListener(GetPinblockListener pinblockListener) {
        this.pinblockListener = pinblockListener;
    }

    public LoadAWorkKeyListener getAWorkKeyListener() {
        return aWorkKeyListener;
    }

    public void setAWorkKeyListener(LoadAWorkKeyListener aWorkKeyListener) {
        this.aWorkKeyListener = aWorkKeyListener;
    }

    public LoadMainKeyListener getMainKeyListener() {
        return mainKeyListener;
    }

    public void setMainKeyListener(LoadMainKeyListener mainKeyListener) {
        this.mainKeyListener = mainKeyListener;
    }

    public LoadWorkKeyListener getWorkKeyListener() {
        return workKeyListener;
    }

    public void setWorkKeyListener(LoadWorkKeyListener workKeyListener) {
        this.workKeyListener = workKeyListener;
    }

    public LoadWorkKeyListener getWorkKeyListener2() {
        return workKeyListener2;
    }

    public void setWorkKeyListener2(LoadWorkKeyListener workKeyListener2) {
        this.workKeyListener2 = workKeyListener2;
    }

    public LoadWorkKeyListener getWorkKeyListener3() {
        return workKeyListener3;
    }

    public void setWorkKeyListener3(LoadWorkKeyListener workKeyListener3) {
        this.workKeyListener3 = workKeyListener3;
    }
}
