/*
 * Callback delivering a transaction result code with its EmvResultData.
 */
package com.android.topwise.mposusdk.emv;

public interface IPbocResultListener {
    void onTransResult(int result, EmvResultData emvResultData);
}
