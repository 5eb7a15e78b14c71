package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * Thin wrapper over one BluetoothGatt connection: connects by address, discovers services once
 * connected and passes GATT events to the three listeners BleHandler sets.
 */
@SuppressLint("NewApi")
public final class BluetoothLeClass {

	private static final String TAG = "BluetoothLeClass";

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	private final Context context;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private String deviceAddress;

	private OnServiceDiscoverListener onServiceDiscoverListener;
	private OnDataAvailableListener onDataAvailableListener;
	private OnDisconnectListener onDisconnectListener;

	BluetoothLeClass(Context context) {
		this.context = context;
	}

	void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		onServiceDiscoverListener = l;
	}

	void setOnDataAvailableListener(OnDataAvailableListener l) {
		onDataAvailableListener = l;
	}

	void setOnDisconnectListener(OnDisconnectListener l) {
		onDisconnectListener = l;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d(TAG, "connected to GATT server, discovering services: " + gatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d(TAG, "disconnected from GATT server");
				if (onDisconnectListener != null) {
					onDisconnectListener.onDisconnect(gatt);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (onServiceDiscoverListener != null) {
					onServiceDiscoverListener.onServiceDiscover(gatt);
				}
			} else {
				Log.w(TAG, "onServicesDiscovered status " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications from the reader arrive here.
			if (onDataAvailableListener != null) {
				onDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
			}
		}
	};

	/**
	 * @return false when there is no Bluetooth manager or adapter
	 */
	boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the device with this address; reuses the existing GATT object for the same
	 * address.
	 */
	boolean connect(String address) {
		if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		if (address.equals(deviceAddress) && bluetoothGatt != null) {
			return bluetoothGatt.connect();
		}
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		bluetoothGatt = device.connectGatt(context, false, gattCallback);
		deviceAddress = address;
		return bluetoothGatt != null;
	}

	void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		deviceAddress = null;
	}

	boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return bluetoothGatt != null && bluetoothGatt.writeCharacteristic(characteristic);
	}
}
