package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothDevice;

/**
 * One remote Bluetooth device as the link sees it. Two instances are equal when they have the same
 * address. The reader thread parks the last chunk it read in buffer/length.
 */
public final class RemoteDevice {
	private final BluetoothDevice device;
	private final String address;
	private final String name;
	private volatile boolean connected = false;
	private volatile boolean listening = false;
	byte[] buffer;
	int length;

	RemoteDevice(BluetoothDevice device) {
		this.device = device;
		this.address = device.getAddress();
		String n = null;
		try {
			n = device.getName();
		} catch (SecurityException e) {
			// no BLUETOOTH_CONNECT permission: fall back to the address
		}
		this.name = n != null ? n : address;
	}

	BluetoothDevice getBluetoothDevice() {
		return device;
	}

	String getDeviceName() {
		return name;
	}

	void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * While false, chunks read from this device are not handed to the listeners.
	 */
	void setListening(boolean listening) {
		this.listening = listening;
	}

	/**
	 * A device whose link is down is not listening either.
	 */
	boolean isListening() {
		return listening && connected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RemoteDevice)) {
			return false;
		}
		return address.equals(((RemoteDevice) o).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	@Override
	public String toString() {
		return name + "(" + address + ")";
	}
}
