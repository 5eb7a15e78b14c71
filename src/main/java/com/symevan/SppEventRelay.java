/*
 * Relays events from an open SPP session to every registered BluetoothListener, in list order. The
 * discovery callbacks are empty, and onFindReader always returns false.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppListener;

import java.util.HashMap;
import java.util.List;

final class SppEventRelay extends SppListener {

	private BluetoothHandler handler;

	SppEventRelay(BluetoothHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onStartedDiscovery() {
		
	}

	@Override
	public final void onParseData(String data) {
		// Received data goes unchanged to each listener.
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.parseData(data);
		}
	}

	@Override
	public final void onFinishedDiscovery() {
		
	}

	@Override
	public final boolean onFindReader(BluetoothDevice device) {
		return false;
	}

	@Override
	public final void onDisconnect() {
		for (BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.disconnect();
		}
	}

	@Override
	public final void onConnected() {
		// Listeners learn the link type is SPP before preferences are committed. Unlike the BLE
		// relay, this relay shuts down no other transport.
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.connected(BluetoothType.SPP);
		}
		// The bean is saved only if one is set and the handler still reports a connection after
		// the listener calls.
		if (null != handler._bean && handler.isConnected()) {
			handler.commitPreferences(handler._bean);
		}
	}

	@Override
	public final void onCardDetected(CardDetected cardDetected) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.cardDetected(cardDetected);
        }
	}

	@Override
	public final void onErrMsg(final ErrMsg error) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.errMsg(error);
        }
	}

	@Override
	public final void onPinPad(PinPadEvent pinPadEvent) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.pinPad(pinPadEvent);
        }
	}

	@Override
	public final void onReturnCardInfo(HashMap map) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.returnCardInfo(map);
        }
	}
}
