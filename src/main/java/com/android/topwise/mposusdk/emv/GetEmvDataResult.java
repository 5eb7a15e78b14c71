/*
 * Read-only holder for an EMV data result: a result code, raw TLV bytes and six IC card values
 * already split out as strings. All fields are set once in the constructor, and the TLV array is
 * stored and returned without copying.
 */
package com.android.topwise.mposusdk.emv;

public class GetEmvDataResult {
    private byte resultCode;
    private byte[] tlvData;
    private String icSequenceNum;
    private String icPan;
    private String icTrack2Data;
    private String icExpDate;
    private String icEffDate;
    private String icField55;

    /**
     * Same field order as EmvFlowForYIResult from tlvData on; the six String arguments can be
     * swapped without a compile error.
     */
    public GetEmvDataResult(byte resultCode,
                            byte[] tlvData,
                            String icSequenceNum,
                            String icPan,
                            String icTrack2Data,
                            String icExpDate,
                            String icEffDate,
                            String icField55) {
        this.resultCode = resultCode;
        this.tlvData = tlvData;
        this.icSequenceNum = icSequenceNum;
        this.icPan = icPan;
        this.icTrack2Data = icTrack2Data;
        this.icExpDate = icExpDate;
        this.icEffDate = icEffDate;
        this.icField55 = icField55;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public byte[] getTlvData() {
        return tlvData;
    }

    public String getIcSequenceNum() {
        return icSequenceNum;
    }

    public String getIcPan() {
        return icPan;
    }

    public String getIcTrack2Data() {
        return icTrack2Data;
    }

    public String getIcExpDate() {
        return icExpDate;
    }

    public String getIcEffDate() {
        return icEffDate;
    }

    public String getIcField55() {
        return icField55;
    }
}
