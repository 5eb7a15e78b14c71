package com.symevan;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

import java.util.List;

/**
 * Tells BleHandler's listeners that an LE scan has started.
 */
public final class ScanStartRunnable implements Runnable {

	private final BleHandler handler;

	public ScanStartRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		for (BleListener listener : (List<BleListener>) BleHandler.getBleListeners(handler)) {
			listener.onStartedDiscovery();
		}
	}
}
