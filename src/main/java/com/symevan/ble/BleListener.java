package com.symevan.ble;

import android.bluetooth.BluetoothDevice;

import com.symevan.ErrMsg;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

import java.util.HashMap;

/**
 * Callbacks of a BLE (GATT) reader link and of the LE scan that finds it.
 */
public abstract class BleListener {

	public abstract void onStartedDiscovery();

	public abstract void onFinishedDiscovery();

	/**
	 * @return true when the device was taken as a reader
	 */
	public abstract boolean onFindReader(BluetoothDevice device, int rssi);

	public abstract void onConnected();

	public abstract void onDisconnect();

	public abstract void onParseData(String data);

	public abstract void onCardDetected(CardDetected cardDetected);

	public abstract void onPinPad(PinPadEvent pinPadEvent);

	public abstract void onErrMsg(ErrMsg error);

	public abstract void onReturnCardInfo(HashMap map);
}
