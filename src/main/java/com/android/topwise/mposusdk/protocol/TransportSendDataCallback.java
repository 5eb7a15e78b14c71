/*
 * Receives data through one of three overloads: an STRSendData object, a raw byte array, or an int
 * flag.
 */
package com.android.topwise.mposusdk.protocol;

import com.android.topwise.mposusdk.jni.STRSendData;

public interface TransportSendDataCallback {

    public void onReceiveData(STRSendData data);

    public void onReceiveData(byte[] str);

    public void onReceiveData(int flag);
}
