package com.symevan;

import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

import java.util.HashMap;

/**
 * Events BluetoothHandler reports for scanning and for the connected reader, whichever transport
 * (SPP or BLE) it is on.
 */
public interface BluetoothListener {

	void startedDiscovery();

	void finishedDiscovery();

	void findReader(BluetoothBean bean);

	void connected(BluetoothType type);

	void disconnect();

	void parseData(String data);

	void cardDetected(CardDetected cardDetected);

	void pinPad(PinPadEvent pinPadEvent);

	void returnCardInfo(HashMap map);

	void errMsg(ErrMsg errMsg);
}
