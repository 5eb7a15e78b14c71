/*
 * Reports the SDK initialisation outcome as a success flag with an error message.
 */
package com.android.topwise.mposusdk.protocol;

public interface InitSDKCallback {
    void onInitResult(boolean isSuccess, String errorMsg);
}
