package com.lk.qf.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.reader.SymevanUsbReader;

/**
 * A USB cable between the phone and a stand-in USB reader, on Robolectric's USB shadows: the reader shows up
 * in UsbManager's device list (one interface, interrupt endpoints IN 0x81 and OUT 0x01), with or without the
 * app's permission, and the transfers of a connection opened to it are the reader's. Attaching and detaching
 * are the system's broadcasts. Use with robolectric.properties (shadows=...).
 */
public final class UsbCable {

	private static volatile SymevanUsbReader plugged;
	private static UsbDevice device;

	private UsbCable() {
	}

	/** Plugs the reader in; permission: whether the app has been granted access to it. */
	public static UsbDevice plugIn(SymevanUsbReader reader, boolean permission) {
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1);
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1);
		UsbInterface usbInterface = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_HID, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		device = new UsbDevice.Builder("/dev/bus/usb/001/016", SymevanUsbReader.VENDOR_ID, SymevanUsbReader.PRODUCT_ID,
				0, 0, 0, "symevan", "card reader", "1.0", new UsbConfiguration[] { configuration }, "16",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "16";
					}
				});
		plugged = reader;
		reader.plugIn();
		shadowOf(manager()).addOrUpdateUsbDevice(device, permission);
		broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		return device;
	}

	/** Pulls the cable. */
	public static void pull() {
		SymevanUsbReader r = plugged;
		plugged = null;
		if (r != null) {
			r.unplug();
		}
		shadowOf(manager()).removeUsbDevice(device);
		broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
	}

	private static UsbManager manager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	private static void broadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra(UsbManager.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** A connection's transfers: OUT blocks to the reader, IN reports from it. */
	@Implements(UsbDeviceConnection.class)
	public static class Connection extends ShadowUsbDeviceConnection {

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
			SymevanUsbReader r = plugged;
			if (r == null) {
				return -1;
			}
			return endpoint.getDirection() == UsbConstants.USB_DIR_IN ? r.in(buffer, offset, length, timeout)
					: r.out(buffer, offset, length);
		}

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			return bulkTransfer(endpoint, buffer, 0, length, timeout);
		}
	}
}
