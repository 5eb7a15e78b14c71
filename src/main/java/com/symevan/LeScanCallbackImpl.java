package com.symevan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.List;

/**
 * BleHandler's own LE scan: offers every device found to its listeners.
 */
@SuppressLint("NewApi")
public final class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {

	private final BleHandler handler;

	public LeScanCallbackImpl(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device == null) {
			return;
		}
		for (BleListener listener : (List<BleListener>) BleHandler.getBleListeners(handler)) {
			listener.onFindReader(device, rssi);
		}
	}
}
