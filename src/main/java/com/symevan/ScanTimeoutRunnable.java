package com.symevan;

import android.annotation.SuppressLint;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.List;

/**
 * Ends BleHandler's LE scan after the scan period, unless it was already stopped (for example by
 * a connect), and tells the listeners.
 */
@SuppressLint("NewApi")
public final class ScanTimeoutRunnable implements Runnable {

	private final BleHandler handler;

	public ScanTimeoutRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		if (!BleHandler.isScanning(handler)) {
			return;
		}
		BleHandler.stopScanning(handler, false);
		BleHandler.getBluetoothAdapter(handler).stopLeScan(BleHandler.getLeScanCallback(handler));
		for (BleListener listener : (List<BleListener>) BleHandler.getBleListeners(handler)) {
			listener.onFinishedDiscovery();
		}
	}
}
