/*
 * Receives raw reply bytes; InstructionTask feeds each chunk into its frame reassembly.
 */
package com.android.topwise.mposusdk.protocol;

public interface BluetoothSocketSendDataCallback {
    void onReceiveData(byte[] dataArray);
}
