package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.symevan.utils.StringUtils;

/**
 * Writes a framed command to the reader's write characteristic in 20-byte pieces (the default
 * ATT payload), waiting the command timer between pieces.
 */
@SuppressLint("NewApi")
final class SerialWriter {

	private static final String TAG = "BleSerialWriter";
	private static final int CHUNK = 20;

	private final BluetoothLeClass ble;
	private final BluetoothGattCharacteristic characteristic;
	private final BleHandler handler;
	private volatile boolean running = true;
	private int interval = 20;

	SerialWriter(BluetoothLeClass ble, BluetoothGattCharacteristic characteristic, BleHandler handler) {
		this.ble = ble;
		this.characteristic = characteristic;
		this.handler = handler;
	}

	/**
	 * @param interval milliseconds to wait between two 20-byte pieces
	 */
	final void setTimer(int interval) {
		this.interval = interval;
	}

	final void stop() {
		running = false;
	}

	final synchronized void send(String hex) {
		if (!running || hex == null) {
			return;
		}
		byte[] data = StringUtils.convertHexToBytes(hex.replaceAll(" ", ""));
		if (handler.isDebug()) {
			Log.d(TAG, "send => " + hex);
		}
		for (int offset = 0; offset < data.length && running; offset += CHUNK) {
			int len = Math.min(CHUNK, data.length - offset);
			byte[] piece = new byte[len];
			System.arraycopy(data, offset, piece, 0, len);
			characteristic.setValue(piece);
			// A write is refused while the previous one is pending, so it is retried a few times.
			int tries = 0;
			while (!ble.writeCharacteristic(characteristic) && tries < 10 && running) {
				tries++;
				sleep(interval > 0 ? interval : 10);
			}
			if (interval > 0) {
				sleep(interval);
			}
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
