/*
 * Callback reporting reboot success with a flag, or failure with a result code.
 */
package com.android.topwise.mposusdk.device;

public interface RebootListener {
    void onRebootSuccess(boolean asyn);

    void onRebootFail(byte resultCode);
}
