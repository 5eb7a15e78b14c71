package com.android.topwise.mposusdk.bluetooth;

/**
 * Connection events for BLEConnectBinder.connectBleDirectly. Apart from BoundFail, the events
 * are raised by MposBluetoothSocket on its own threads.
 */
public interface BLEConnectResult {

    /**
     * The socket is open, the receive thread runs and the state is 2.
     */
    void onSuccess();

    /**
     * The socket could not be created or connected; the state is 0.
     */
    void onConnectFail();

    /**
     * Pairing with the device failed, so no connection was tried; the state is 0.
     */
    void BoundFail();

    /**
     * The connection was not made within the connect timeout; the state is 0.
     */
    void onConnectTimeout();

    /**
     * The link was closed, by the phone or because it was lost.
     */
    void onDisconnect();
}
