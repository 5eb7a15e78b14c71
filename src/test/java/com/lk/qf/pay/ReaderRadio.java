package com.lk.qf.pay;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.reader.RadioReader;

/**
 * The air between the phone and the stand-in readers, on Robolectric's shadowed Bluetooth: a
 * reader put in range is bonded to the phone and shows up in its classic discovery
 * (ACTION_FOUND), and an RFCOMM socket opened to it is served by the reader (or fails to
 * connect while the reader is unreachable). Use with
 * robolectric.properties (shadows=...).
 */
public final class ReaderRadio {

	private static final Map<String, RadioReader> inRange = new ConcurrentHashMap<String, RadioReader>();
	/** readers on BLE: they advertise to LE scans and serve GATT (ReaderGatt), unpaired */
	private static final Map<String, RadioReader> onLe = new ConcurrentHashMap<String, RadioReader>();

	private ReaderRadio() {
	}

	/** Switches the phone's Bluetooth on and grants the app its Bluetooth permissions. */
	public static void phoneBluetoothOn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
				android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Puts a reader in range, paired with the phone. */
	public static BluetoothDevice place(RadioReader reader) {
		inRange.put(reader.address(), reader);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(reader.address());
		shadowOf(device).setName(reader.name());
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	/** Puts a BLE reader in range of the phone, which has BLE: LE scans see it, a GATT connection reaches it. */
	public static BluetoothDevice placeOnLe(RadioReader reader) {
		onLe.put(reader.address(), reader);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address());
		shadowOf(device).setName(reader.name());
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		return device;
	}

	/** The BLE reader's GATT links drop; set its reachable to false first to keep it from reconnecting. */
	public static void linkLost(RadioReader reader) {
		ReaderGatt.linkLost(reader);
	}

	/** The BLE reader is back (set its reachable to true first): GATT connections left pending come up. */
	public static void backInRange(RadioReader reader) {
		ReaderGatt.backInRange(reader);
	}

	public static void clear() {
		inRange.clear();
		onLe.clear();
	}

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {

		/** Discovery finds every reader in range, as the system reports it. */
		@Implementation
		@Override
		protected boolean startDiscovery() {
			boolean started = super.startDiscovery();
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			for (RadioReader reader : inRange.values()) {
				Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
				found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(reader.address()));
				found.putExtra(BluetoothDevice.EXTRA_NAME, reader.name());
				RuntimeEnvironment.getApplication().sendBroadcast(found);
			}
			return started;
		}

		/** An LE scan finds every BLE reader in range, as the system reports it. */
		@Implementation
		@Override
		protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
			boolean started = super.startLeScan(callback);
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			for (RadioReader reader : onLe.values()) {
				callback.onLeScan(adapter.getRemoteDevice(reader.address()), -60, new byte[0]);
			}
			return started;
		}

		@Implementation
		@Override
		protected boolean cancelDiscovery() {
			boolean wasDiscovering = isDiscovering();
			boolean done = super.cancelDiscovery();
			if (wasDiscovering) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
			return done;
		}
	}

	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {

		@RealObject
		private BluetoothDevice real;

		/** A GATT connection to a BLE reader in range is served by that reader (ReaderGatt). */
		@Implementation
		@Override
		protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
			BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
			((ReaderGatt) Shadow.extract(gatt)).reach(onLe.get(real.getAddress()));
			return gatt;
		}

		/** An RFCOMM socket to a reader in range is served by that reader, secure or not. */
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			return createInsecureRfcommSocketToServiceRecord(uuid);
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				throw new IOException("Bluetooth is off");
			}
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket shadow = (ShadowBluetoothSocket) Shadow.extract(socket);
			RadioReader reader = inRange.get(real.getAddress());
			if (reader == null || !reader.reachable()) {
				socket.close(); // nobody answers the page: connect() fails with an IOException
			} else {
				shadow.setOutputStream(reader.open(shadow.getInputStreamFeeder()));
			}
			return socket;
		}
	}
}
