package com.symevan;

import android.util.Log;

import com.symevan.ble.BleHandler;

/**
 * Started once the read and write characteristics are set up: gives the notification descriptor
 * write time to reach the reader, then marks the BLE link connected.
 */
public final class ReadLoopRunnable implements Runnable {

	private static final long SETTLE_MS = 500;

	private final BleHandler handler;

	public ReadLoopRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(SETTLE_MS);
		} catch (InterruptedException e) {
			return;
		}
		if (BleHandler.getBLE(handler) == null) {
			// Closed while waiting.
			return;
		}
		Log.d(BleHandler.getTag(), "BLE link ready");
		BleHandler.markConnected(handler, true);
	}
}
