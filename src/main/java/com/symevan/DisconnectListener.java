package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

/**
 * Reports a dropped GATT link to BleHandler; unless the app closed the link itself, it tries to
 * reconnect to the same reader.
 */
public final class DisconnectListener implements BluetoothLeClass.OnDisconnectListener {

	private final BleHandler handler;

	public DisconnectListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onDisconnect(BluetoothGatt gatt) {
		BleHandler.onDisconnected2(handler);
		if (!BleHandler.isManual(handler)) {
			Log.d(BleHandler.getTag(), "link lost, reconnecting");
			handler.reConnect();
		}
	}
}
