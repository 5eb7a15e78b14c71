package com.android.topwise.mposusdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.MposBluetoothSocket;

/**
 * Entry point for the link to the device. The link itself is the RFCOMM socket of
 * MposBluetoothSocket; this class pairs the device first when needed, then hands it over.
 */
public class BLEConnectBinder {

    private static final String TAG = "BLEConnectBinder";

    /**
     * Time allowed for the socket connect, in ms, after pairing.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static BLEConnectBinder instance;

    private Context mContext;

    private BroadcastReceiver mBondReceiver;

    private BLEConnectBinder() {
    }

    public static synchronized BLEConnectBinder getInstance(Context context) {
        if (instance == null) {
            instance = new BLEConnectBinder();
        }
        if (context != null) {
            instance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /**
     * 0 disconnected, 1 connecting, 2 connected.
     */
    public int getBluetoothState() {
        return BluetoothStateManager.getInstance().getBluetoothState();
    }

    /**
     * Connects to the device and reports through result. An open link is closed first (its
     * listener hears onDisconnect). An unpaired device is paired first; if pairing fails,
     * result.BoundFail() is called and no connection is tried. Returns at once.
     */
    public synchronized void connectBleDirectly(final BluetoothDevice device, BLEConnectResult result) {
        if (BluetoothStateManager.getInstance().getBluetoothState() == BluetoothStateManager.STATE_CONNECTED) {
            MposBluetoothSocket.getInstance().disConnect();
        }
        unregisterBondReceiver();
        BluetoothStateManager.getInstance().setBLEConnectResultListener(result);
        if (device == null) {
            // MposBluetoothSocket reports a null device as a failed connect.
            MposBluetoothSocket.getInstance().connect(CONNECT_TIMEOUT, null);
            return;
        }
        BluetoothStateManager.getInstance().setBluetoothState(BluetoothStateManager.STATE_CONNECTING);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED || mContext == null) {
            LogUtil.d(TAG, "connectBleDirectly() connect " + device.getAddress());
            MposBluetoothSocket.getInstance().connect(CONNECT_TIMEOUT, device);
            return;
        }
        LogUtil.d(TAG, "connectBleDirectly() bond " + device.getAddress());
        mBondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (changed == null || !device.getAddress().equals(changed.getAddress())) {
                    return;
                }
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                LogUtil.d(TAG, "bond state: " + bondState);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    unregisterBondReceiver();
                    MposBluetoothSocket.getInstance().connect(CONNECT_TIMEOUT, device);
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    unregisterBondReceiver();
                    boundFail();
                }
            }
        };
        mContext.registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        boolean started;
        try {
            // A device already bonding reports false here and its result still arrives above.
            started = device.createBond() || device.getBondState() == BluetoothDevice.BOND_BONDING;
        } catch (SecurityException e) {
            LogUtil.e(TAG, "createBond() " + e);
            started = false;
        }
        if (!started) {
            unregisterBondReceiver();
            boundFail();
        }
    }

    /**
     * Closes the link. The listener of the last connect hears onDisconnect.
     */
    public boolean disConnect() {
        unregisterBondReceiver();
        return MposBluetoothSocket.getInstance().disConnect();
    }

    private void boundFail() {
        BluetoothStateManager.getInstance().setBluetoothState(BluetoothStateManager.STATE_DISCONNECTED);
        BluetoothStateManager.getInstance().getBLEConnectResultListener().BoundFail();
    }

    private synchronized void unregisterBondReceiver() {
        if (mBondReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mBondReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "unregisterBondReceiver() " + e);
            }
        }
        mBondReceiver = null;
    }
}
