/*
 * Callback delivering an EMV return code with its EmvResultData.
 */
package com.android.topwise.mposusdk.emv;

public interface IEmvResultListener {
    void onTransResult(int emvRetCode, EmvResultData emvResultData);
}
