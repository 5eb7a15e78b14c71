/*
 * Relays BLE reader callbacks to every BluetoothListener in the handler's listeners list, so a
 * single handler can fan events out to many listeners. The discovery callbacks are empty and
 * onFindReader always returns false, so found devices are reported by the scan callback, not by
 * this relay. When a connection opens, it also saves the connected device's preferences and shuts
 * down an open SPP link, so only one transport stays active.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.ble.BleListener;
import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

import java.util.HashMap;
import java.util.List;

final class BleEventRelay extends BleListener {

	private BluetoothHandler handler;

	BleEventRelay(BluetoothHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onStartedDiscovery() {
		
	}

	@Override
	public final void onParseData(String data) {
		// The raw listeners field is cast on each loop, and listeners are called in list order on
		// whichever thread delivers the callback.
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.parseData(data);
		}
	}

	@Override
	public final void onFinishedDiscovery() {
		
	}

	@Override
	public final boolean onFindReader(BluetoothDevice device, int rssi) {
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
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.connected(BluetoothType.BLE);
		}
		// Listeners hear about the BLE link first. Preferences for the selected bean are committed
		// only if a bean is set and the handler still reports a connection.
		if (null != handler._bean && handler.isConnected()) {
			handler.commitPreferences(handler._bean);
		}
		// A connected SPP session is destroyed and the shared static reference is cleared, so
		// later checks see no SPP link. An SPP instance that is not connected is left in place.
		if (null != BluetoothHandler._spp) {
			if (BluetoothHandler._spp.isConnected()) {
				BluetoothHandler._spp.onDestroy();
				BluetoothHandler._spp = null;
			}
		}
	}

	@Override
	public final void onCardDetected(CardDetected cardDetected) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.cardDetected(cardDetected);
        }
	}

	@Override
	public final void onPinPad(PinPadEvent pinPadEvent) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.pinPad(pinPadEvent);
        }
	}

	@Override
	public final void onErrMsg(final ErrMsg error) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.errMsg(error);
        }
	}

	@Override
	public final void onReturnCardInfo(HashMap map) {
		for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
    		listener.returnCardInfo(map);
        }
	}
}
