package com.android.topwise.mposusdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Holds the device of the current link. MposBluetoothSocket sets it once connected and clears it
 * on disconnect.
 */
public class BLEDeviceSave {

    private static BLEDeviceSave instance;

    public BluetoothDevice mBtDevice;

    private BLEDeviceSave() {
    }

    public static synchronized BLEDeviceSave getInstance() {
        if (instance == null) {
            instance = new BLEDeviceSave();
        }
        return instance;
    }
}
