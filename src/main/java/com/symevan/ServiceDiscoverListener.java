package com.symevan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

/**
 * Once the reader's GATT services are known, lets BleHandler pick its read and write
 * characteristics.
 */
@SuppressLint("NewApi")
public final class ServiceDiscoverListener implements BluetoothLeClass.OnServiceDiscoverListener {

	private final BleHandler handler;

	public ServiceDiscoverListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onServiceDiscover(BluetoothGatt gatt) {
		BleHandler.setupGattServices(handler, gatt.getServices(), gatt);
	}
}
