/*
 * Read-only pair of a result code and AID bytes; the array is stored and returned as given,
 * without copying.
 */
package com.android.topwise.mposusdk.emv;

public class AIDResultData {
    private byte resultCode;
    private byte[] aidData;

    public AIDResultData(byte resultCode, byte[] aidData){
        this.resultCode = resultCode;
        this.aidData = aidData;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public byte[] getAidData() {
        return aidData;
    }
}
