package com.android.topwise.mposusdk.bluetooth;

/**
 * Keeps the state of the link to the device and the listener that hears about it.
 * States: 0 disconnected, 1 connecting, 2 connected. The receive thread of MposBluetoothSocket
 * runs only while the state is 2, and InstructionLayer sends only then.
 */
public class BluetoothStateManager {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static BluetoothStateManager instance;

    /**
     * Read by several threads (receive loop, senders, the app), hence volatile.
     */
    private volatile int mBluetoothState = STATE_DISCONNECTED;

    /**
     * Stands in until a connect call supplies a listener, so events raised before that are
     * dropped rather than failing.
     */
    private static final BLEConnectResult NO_LISTENER = new BLEConnectResult() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void BoundFail() {
        }

        @Override
        public void onConnectTimeout() {
        }

        @Override
        public void onDisconnect() {
        }
    };

    private volatile BLEConnectResult mConnectResultListener = NO_LISTENER;

    private BluetoothStateManager() {
    }

    public static synchronized BluetoothStateManager getInstance() {
        if (instance == null) {
            instance = new BluetoothStateManager();
        }
        return instance;
    }

    public int getBluetoothState() {
        return mBluetoothState;
    }

    public void setBluetoothState(int state) {
        mBluetoothState = state;
    }

    /**
     * Never null.
     */
    public BLEConnectResult getBLEConnectResultListener() {
        return mConnectResultListener;
    }

    void setBLEConnectResultListener(BLEConnectResult listener) {
        mConnectResultListener = (listener == null) ? NO_LISTENER : listener;
    }
}
