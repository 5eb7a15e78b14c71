/*
 * Ends a running BLE scan and hands over to the SPP scan.
 */
package com.symevan;

import android.util.Log;

final class BleScanStopTask implements Runnable	{

	private BluetoothHandler  handler;

	// constructor
	BleScanStopTask(BluetoothHandler handler) {
		this.handler  = handler;
	}

	@Override
	public final void run() {
		// This runs only while a scan is flagged. stopLeScan receives the same callback instance
		// the scan was started with.
		if(handler.mScanning) {
			handler.isScaning = false;
			Log.e(BluetoothHandler.TAG, "BLE扫描结束...");
			handler.mScanning = false;
			handler.mBluetoothAdapter.stopLeScan(handler.mLeScanCallback);
			handler.sppScan();//蓝牙搜索停止之后
		} else
			return;
	}
}
