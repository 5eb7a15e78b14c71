package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.DataListener;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.MessageHandler;

import java.io.IOException;
import java.util.UUID;

/**
 * Public entry to the RFCOMM link: opens the serial-port socket to a device on a worker thread and
 * hands it to ConnectionManager, which runs the reader thread. Data arrives at the DataListener,
 * events at the MessageHandler (see its constants).
 */
public final class BtConnector {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final ConnectionManager manager;
	private final MessageHandler handler;
	private final DataListener receiver;
	private final Object lock = new Object();
	/** The device whose socket is being opened, and that socket once created. */
	private RemoteDevice pendingDevice;
	private BluetoothSocket pendingSocket;

	public BtConnector(MessageHandler handler, DataListener receiver) {
		this.handler = handler;
		this.receiver = receiver;
		manager = new ConnectionManager(handler);
		// Must be in place before the first connection: ConnectedThread keeps the list it is given.
		manager.addReceiver(receiver);
	}

	/**
	 * Starts opening a link; returns at once with the device the later messages will carry.
	 */
	public RemoteDevice connect(BluetoothDevice bluetoothDevice) {
		final RemoteDevice device = new RemoteDevice(bluetoothDevice);
		synchronized (lock) {
			pendingDevice = device;
			pendingSocket = null;
		}
		new Thread("BtConnector-" + device.getDeviceName()) {
			@Override
			public void run() {
				openSocket(device);
			}
		}.start();
		return device;
	}

	private void openSocket(RemoteDevice device) {
		BluetoothSocket socket = null;
		try {
			try {
				// A running discovery slows the connection down a lot.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					adapter.cancelDiscovery();
				}
			} catch (SecurityException e) {
				BtDebugLog.log("cancelDiscovery not allowed: " + e.getMessage());
			}
			socket = device.getBluetoothDevice().createRfcommSocketToServiceRecord(SPP_UUID);
			synchronized (lock) {
				if (pendingDevice != device) {
					throw new IOException("connect cancelled");
				}
				pendingSocket = socket;
			}
			socket.connect();
			synchronized (lock) {
				if (pendingDevice != device) {
					throw new IOException("connect cancelled");
				}
				pendingDevice = null;
				pendingSocket = null;
				device.setListening(true);
				manager.connected(socket, device);
			}
		} catch (IOException | SecurityException e) {
			BtDebugLog.log("connect to " + device + " failed: " + e.getMessage());
			synchronized (lock) {
				if (pendingDevice == device) {
					pendingDevice = null;
					pendingSocket = null;
				}
			}
			ConnectedThread.closeSocket(socket);
			Message msg = handler.obtainMessage(MessageHandler.CONNECT_FAILED);
			msg.obj = device;
			Bundle bundle = new Bundle();
			bundle.putString("exception", e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Dropped when the device has no open link; a failed write is reported with WRITE_FAILED.
	 */
	public void write(RemoteDevice device, byte[] data, int length) {
		manager.write(device, data, length);
	}

	/**
	 * Aborts an attempt still opening the socket (it ends with CONNECT_FAILED) or closes the link
	 * (it ends with CONNECTION_LOST).
	 */
	public void disconnect(RemoteDevice device) {
		BluetoothSocket socket = null;
		synchronized (lock) {
			if (device.equals(pendingDevice)) {
				socket = pendingSocket;
				pendingDevice = null;
				pendingSocket = null;
			}
			device.setListening(false);
		}
		if (socket != null) {
			// Unblocks socket.connect(), which then fails.
			ConnectedThread.closeSocket(socket);
		}
		manager.disconnect(device);
	}

	/**
	 * Closes every link and stops delivering data.
	 */
	public void release() {
		synchronized (lock) {
			if (pendingSocket != null) {
				ConnectedThread.closeSocket(pendingSocket);
			}
			pendingDevice = null;
			pendingSocket = null;
		}
		manager.cancelAll();
		manager.removeReceiver(receiver);
	}
}
