package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.enums.BluetoothType;

/**
 * A reader found by a scan, with the transport it is reached by.
 */
public class BluetoothBean {

	private BluetoothDevice device;
	private BluetoothType type;

	public BluetoothBean(BluetoothDevice device, BluetoothType type) {
		this.device = device;
		this.type = type;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public BluetoothType getType() {
		return type;
	}
}
