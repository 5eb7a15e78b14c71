package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.usb.UsbHandler;

/**
 * Follows USB attach and detach for UsbHandler: a detach while connected disconnects; an attach
 * connects only when auto-connect is on and the interface is not claimed yet.
 */
public final class UsbStateReceiver extends BroadcastReceiver {

	private final UsbHandler handler;

	public UsbStateReceiver(UsbHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		// Other USB devices (VID 0x0801 / PID 0x0005 is the reader) are ignored.
		if (device != null && (device.getVendorId() != 0x0801 || device.getProductId() != 0x0005)) {
			return;
		}
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			Log.d(UsbHandler.getLogTag(), "usb device detached");
			if (UsbHandler.isHandlerConnected(handler)) {
				UsbHandler.notifyDisconnected(handler);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			Log.d(UsbHandler.getLogTag(), "usb device attached");
			if (handler.isAutoConn() && UsbHandler.getClaimState(handler) <= 0) {
				Log.d(UsbHandler.getLogTag(), "auto connect: " + handler.connect());
			}
		}
	}
}
