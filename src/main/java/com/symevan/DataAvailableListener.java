package com.symevan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;
import com.symevan.utils.StringUtils;

/**
 * Hands each notification from the reader, as lower-case hex, to BleHandler, which joins the
 * pieces into frames.
 */
@SuppressLint("NewApi")
public final class DataAvailableListener implements BluetoothLeClass.OnDataAvailableListener {

	private final BleHandler handler;

	public DataAvailableListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		if (value == null || value.length == 0) {
			return;
		}
		String hex = StringUtils.convertBytesToHex(value);
		if (handler.isDebug()) {
			Log.d(BleHandler.getTag(), "recv <= " + hex);
		}
		BleHandler.handleReceivedData(handler, hex);
	}
}
