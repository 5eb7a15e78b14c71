package com.symevan.spp;

import android.bluetooth.BluetoothDevice;

import com.symevan.ErrMsg;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

import java.util.HashMap;

/**
 * Callbacks of an SPP (RFCOMM) reader link and of the classic discovery that finds it.
 */
public abstract class SppListener {

	public abstract void onStartedDiscovery();

	public abstract void onFinishedDiscovery();

	/**
	 * @return true when the device was taken as a reader
	 */
	public abstract boolean onFindReader(BluetoothDevice device);

	public abstract void onConnected();

	public abstract void onDisconnect();

	public abstract void onParseData(String data);

	public abstract void onCardDetected(CardDetected cardDetected);

	public abstract void onPinPad(PinPadEvent pinPadEvent);

	public abstract void onErrMsg(ErrMsg error);

	public abstract void onReturnCardInfo(HashMap map);
}
