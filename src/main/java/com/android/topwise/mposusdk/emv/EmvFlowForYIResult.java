/*
 * Read-only result of a combined card flow: result codes for card search, EMV transaction and EMV
 * data retrieval, plus the TLV bytes and IC card strings that GetEmvDataResult also carries. Every
 * field is set once in the constructor and exposed only through getters, and the TLV array is
 * returned as stored.
 */
package com.android.topwise.mposusdk.emv;

public class EmvFlowForYIResult {
    /**
     * Three separate step codes, so a caller can read each step's result on its own.
     */
    private byte searchCardResult;
    private byte emvTransactResult;
    private byte getEmvDataResult;
    private byte[] tlvData;
    private String icSequenceNum;
    private String icPan;
    private String icTrack2Data;
    private String icExpDate;
    private String icEffDate;
    private String icField55;

    /**
     * Positional constructor: the three result codes come first in step order, and the six strings
     * share one type, so swapped arguments still compile.
     */
    public EmvFlowForYIResult(byte searchCardResult,
                              byte emvTransactResult,
                              byte getEmvDataResult,
                              byte[] tlvData,
                              String icSequenceNum,
                              String icPan,
                              String icTrack2Data,
                              String icExpDate,
                              String icEffDate,
                              String icField55) {
        this.searchCardResult = searchCardResult;
        this.emvTransactResult = emvTransactResult;
        this.getEmvDataResult = getEmvDataResult;
        this.tlvData = tlvData;
        this.icSequenceNum = icSequenceNum;
        this.icPan = icPan;
        this.icTrack2Data = icTrack2Data;
        this.icExpDate = icExpDate;
        this.icEffDate = icEffDate;
        this.icField55 = icField55;
    }

    public byte getSearchCardResult() {
        return searchCardResult;
    }

    public byte getEmvTransactResult() {
        return emvTransactResult;
    }

    public byte getGetEmvDataResult() {
        return getEmvDataResult;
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
