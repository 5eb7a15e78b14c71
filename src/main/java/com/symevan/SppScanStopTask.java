/*
 * Waits one scan period and then, if classic discovery is still active, stops it and tells every
 * listener that discovery has finished.
 */
package com.symevan;

import android.util.Log;

import java.util.List;

final class SppScanStopTask implements Runnable {

	private BluetoothHandler  handler;

	// constructor
	SppScanStopTask(BluetoothHandler handler) {
		this.handler  = handler;
	}

	@Override
	public final void run() {
		try {
			// The sleep blocks whatever thread runs this task for the whole period. An interrupt
			// only ends the wait early, and the discovery check still runs.
			Thread.sleep(handler.SCAN_PERIOD);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(handler._receiver.isDiscovery()) {
			Log.e(BluetoothHandler.TAG, "SPP扫描结束...");
			handler._receiver.stop();
			for(BluetoothListener listener : (List<BluetoothListener>) handler.listeners) {
				listener.finishedDiscovery();
			}
		}
	}
}
