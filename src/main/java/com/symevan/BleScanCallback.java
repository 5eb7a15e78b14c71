/*
 * Sorts each device seen in a BLE scan by name and reports it to every listener as a BluetoothBean
 * tagged SPP or BLE.
 */
package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.symevan.enums.BluetoothType;

import java.util.List;

final class BleScanCallback implements BluetoothAdapter.LeScanCallback {

	private BluetoothHandler  handler;

	// constructor
	BleScanCallback(BluetoothHandler handler) {
		this.handler  = handler;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if(null != device) {
    		try {
    			// Names that begin with one of these built-in prefixes are tagged SPP. For
    			// example, "XN2-01" matches and becomes an SPP bean, while a device with no name
    			// falls through to the BLE branch.
    			if(null != device.getName() && (device.getName().startsWith("DB") || device.getName().startsWith("SZZCS") || device.getName().startsWith("Dual") || device.getName().startsWith("db") ||device.getName().startsWith("XN2")||device.getName().startsWith("D"))) {
    		    	for(BluetoothListener listener : (List<BluetoothListener>) handler.listeners) {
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
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
}
