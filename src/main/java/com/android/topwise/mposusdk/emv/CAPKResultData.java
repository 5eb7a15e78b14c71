/*
 * Read-only pair of a result code and CAPK bytes; the array is stored and returned as given,
 * without copying.
 */
package com.android.topwise.mposusdk.emv;

public class CAPKResultData {
    private byte resultCode;
    private byte[] capkData;

    public CAPKResultData(byte resultCode, byte[] capkData){
        this.resultCode = resultCode;
        this.capkData = capkData;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public byte[] getCapkData() {
        return capkData;
    }
}
