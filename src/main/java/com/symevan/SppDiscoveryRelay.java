/*
 * Handles classic Bluetooth discovery results. Each found device is wrapped in a BluetoothBean
 * tagged SPP or BLE and passed to every listener. Disconnects, errors, PIN pad events and card
 * info are relayed too, but the data, connection and card-detection callbacks are empty, so those
 * events are not forwarded through this relay.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppListener;

import java.util.HashMap;
import java.util.List;

final class SppDiscoveryRelay extends SppListener {

	private BluetoothHandler handler;

	SppDiscoveryRelay(BluetoothHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onStartedDiscovery() {
		
	}

	@Override
	public final void onParseData(String data) {
		
	}

	@Override
	public final void onFinishedDiscovery() {
		
	}

	@Override
	public final boolean onFindReader(BluetoothDevice device) {
		// device must be non-null. There is no try/catch here, unlike the BLE scan callback, so an
		// exception from this code or from a listener reaches the caller.
		String name = device.getName();
		// These are the same prefix rules as the BLE scan: "db-77" is tagged SPP. Otherwise, a
		// non-empty configured prefix such as "My" makes "MyReader" SPP, and anything else,
		// including an unnamed device, becomes BLE.
		if(null != name && (name.startsWith("SZZCS") || name.startsWith("DB") ||name.startsWith("db")||device.getName().startsWith("XN2")||device.getName().startsWith("D"))) {
			for(BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
				listener.findReader(new BluetoothBean(device, BluetoothType.SPP));
			}
    	} else if(null != device.getName() && !handler.getSppPrefix().equals("") && device.getName().startsWith(handler.getSppPrefix())) {
	    	for(BluetoothListener listener : (List<BluetoothListener>) handler.listeners) {
				listener.findReader(new BluetoothBean(device, BluetoothType.SPP));
            }
		} else {
	    	for(BluetoothListener listener : (List<BluetoothListener>) handler.listeners) {
				listener.findReader(new BluetoothBean(device, BluetoothType.BLE));
            }
		}
		// Returns true for every device, whichever branch reported it.
		return true;
	}

	@Override
	public final void onDisconnect() {
		for (BluetoothListener listener : (List<BluetoothListener>) this.handler.listeners) {
			listener.disconnect();
		}
	}

	@Override
	public final void onConnected() {
		
	}

	@Override
	public final void onCardDetected(CardDetected cardDetected) {
		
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
