/*
 * Keeps one ConnectedThread per RemoteDevice and routes connect, write and disconnect requests to
 * it. connected marks the device connected, starts a thread with the shared receivers list and
 * stores it in the pool, replacing any thread for the same device. It then sends handler message 1
 * with the device. Writes and disconnects look the thread up by device equality.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.DataListener;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.MessageHandler;

import java.util.ArrayList;
import java.util.List;

final class ConnectionManager {
	/**
	 * Created lazily by addReceiver. Each thread keeps the reference it was given at connect time,
	 * so addReceiver must be called at least once before connected for the new thread to dispatch
	 * data.
	 */
	private ArrayList<DataListener> receivers;
	private MessageHandler handler;
	private ConnectionPool pool;

	public ConnectionManager(MessageHandler handler) {
		this.handler =  handler;
		pool = new ConnectionPool();
		pool.clear();
	}

	void addReceiver(DataListener receiver) {
		if (receivers == null) {
			receivers = new ArrayList<DataListener>();
		}
		
		// Duplicates are ignored, so a listener is called once per chunk even if it is registered
		// twice.
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}
	
	void removeReceiver(DataListener receiver) {
		if (receivers != null) {
			receivers.remove(receiver);
		}
	}

	void disconnect(RemoteDevice device) {
		ConnectedThread connection = pool.findThread(device);
		BtDebugLog.log("try to release connection:" + connection);
		if (connection == null) {
			BtDebugLog.log("The device[" + device + "] may has been closed.");
			return;
		}
		// cancel closes the socket, which ends the thread's read loop.
		connection.cancel();
	}

	void write(RemoteDevice device, byte[] buffer, int length) {
		pool.write(device, buffer, length);
	}
	
	void connected(BluetoothSocket socket, RemoteDevice device) {
		if (device != null) {
			device.setConnected(true);
		}
		BtDebugLog.log("connected:" + device + "socket:" + socket);
		ConnectedThread conn = new ConnectedThread(socket, device, handler, receivers);
		conn.start();
		pool.add(conn);

		// Notify the handler that the device is connected
		Message msg = handler.obtainMessage(1);
		msg.obj = device;
		handler.sendMessage(msg);
		BtDebugLog.log("connected, after send message.");
	}

	void cancelAll() {
		pool.cancelAll();
	}

	private class ConnectionPool {
		private List<ConnectedThread> connections;
		/**
		 * The zero-length array serves only as the monitor that guards connections.
		 */
		private byte[] lock;
		
		public ConnectionPool() {
			lock = new byte[0];
			connections = new ArrayList<ConnectedThread>();
		}

		public void write(RemoteDevice device, byte[] buffer, int length) {
			BtDebugLog.log("write data in Connections:" + length);
			// A null device or buffer, a non-positive length, or a device with no thread makes the
			// write a silent no-op.
			if (device != null && buffer != null && length > 0) {
				ConnectedThread thread = findThread(device);
				if (thread != null) {
					thread.write(buffer, length);
				}
			}
		}

		public void add(ConnectedThread connection) {
			// Any thread already stored for the same device is dropped from the list before the
			// new one is added, keeping one entry per device.
			ConnectedThread thread = findThread(connection.getDevice());
			if (thread != null) {
				synchronized (lock) {
					connections.remove(thread);
				}
			}
			synchronized (lock) {
				connections.add(connection);
		   	}
		}

		private ConnectedThread findThread(RemoteDevice device) {
			ConnectedThread thread = null;
		 	synchronized (lock) {
			    for (ConnectedThread conn : connections) {
				    // Matches by RemoteDevice.equals and returns the first hit, or null when
				    // nothing matches.
				    if (device.equals(conn.getDevice())) {
				 		thread = conn;
						break;
					}
				}
			}
			return thread;
		}

		public void clear() {
			synchronized(lock) {
				connections.clear();
			}
		}

		public void cancelAll() {
			synchronized(lock) {
			    for (ConnectedThread conn : connections) {
					if (conn != null) {
						conn.cancel();
					}
				}
			}
			connections.clear();
		}
	}
}
