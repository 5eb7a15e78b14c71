/*
 * Owns one Bluetooth socket for a RemoteDevice. run reads the socket in a loop, stores each chunk
 * on the device and hands it to every listener while the device is listening; write sends the
 * caller's bytes and flushes. When a read throws, the device is marked disconnected and the
 * handler gets message 2 with the device and the exception text. The socket is then closed unless
 * cancel has already closed it. ConnectionManager creates these threads and shares its receivers
 * list with them.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.DataListener;
import com.gardazo.xpos.bt2mode.dbridge4.BtDebugLog.MessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectedThread extends Thread {
	private static final String TAG = "IBridgeConnectedThread";
	private static final int BUFFER_SIZE = 64 * 1024;
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private byte[] buffer;
	private final RemoteDevice device;
	private final MessageHandler handler;
	private ArrayList<DataListener> receivers;
	private boolean cancelled = false;

	public ConnectedThread(BluetoothSocket socket, RemoteDevice device,
			MessageHandler handler, ArrayList<DataListener> receivers) {
		Log.d(TAG, "create ConnectedThread: " + device.getDeviceName());
		this.socket = socket;
		this.device = device;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		this.handler =  handler;
		this.receivers = receivers;
		this.buffer = new byte[BUFFER_SIZE];

		// The streams are fetched once here; on IOException the error is logged and both fields
		// stay null.
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "temp sockets not created", e);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
		cancelled = false;
	}

	@Override
	public void run() {
		Log.i(TAG, "BEGIN mConnectedThread");
		// Each read reuses this 1024-byte local array, which device.buffer also points to. A
		// listener that keeps the data past onDataReceived must copy it before the next read
		// overwrites it.
		byte[] buffer = new byte[1024];
		int bytes;
		while (true) {
			try {
				bytes = inputStream.read(buffer);
				device.buffer = buffer;
				device.length = bytes;
				if (receivers != null) {
					// Dispatch walks a shallow copy whose size is taken up front, so receivers
					// added or removed on another thread cannot change the list being indexed.
					@SuppressWarnings("unchecked")
					ArrayList<DataListener> listeners = (ArrayList<DataListener>)receivers.clone();
					int numListeners = listeners.size();
					for (int i = 0; i < numListeners; i++) {
						DataListener listener = listeners.get(i);
						if (device.isListening()) {
							listener.onDataReceived(device, device.buffer, device.length);
						}
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
				connectionLost(e.getMessage());
				break;
			}
		}
	}

	private void connectionLost(String exceptionMsg) {
		if (device != null) {
			device.setConnected(false);
		}
		Message msg = handler.obtainMessage(2);
		msg.obj = device;

		Bundle bundle = new Bundle();
		bundle.putString("exception", exceptionMsg);
		msg.setData(bundle);
		handler.sendMessage(msg);

		// cancel sets the flag before closing the socket, which makes the blocked read throw and
		// reach here; the flag keeps the socket from being closed a second time.
		if (!cancelled) {
			closeSocket(socket);
		}
	}

	public void write(byte[] buf, int length) {
		try {
			// Only the first 1024 bytes are copied into the 64 KB staging buffer; the data itself
			// is written from the caller's array, so every written byte comes from buf.
			int len = Math.min(length, 1024);
			System.arraycopy(buf, 0, buffer, 0, len);
			BtDebugLog.log("write data in Connections's ConnectionThread:" + length);
			outputStream.write(buf, 0, length);
			outputStream.flush();
		} catch (IOException e) {
			// A failed write is reported to the handler as message 32 with the device and
			// exception text, and the reading thread keeps running.
			Message msg = handler.obtainMessage(32);
			msg.obj = device;

			Bundle bundle = new Bundle();
			bundle.putString("exception", e.getMessage());
			msg.setData(bundle);
			handler.sendMessage(msg);
			BtDebugLog.log("Exception during write");
			Log.e(TAG, "Exception during write", e);
		}
	}

	public void cancel() {
		cancelled = true;
		closeSocket(socket);
	}

	@Override
	public boolean equals(Object o) {
		// Two threads are equal when their devices are equal, so removing a thread from a list
		// matches the first entry for the same device.
		boolean ret = false;
		if (o == null || !(o instanceof ConnectedThread)) {
			return ret;
		}
		ConnectedThread conn = (ConnectedThread) o;
		return conn.device.equals(this.device);
	}

	public RemoteDevice getDevice() {
		return device;
	}

	static void closeSocket(BluetoothSocket sock) {
		if (sock != null) {
			// The input stream, output stream and socket are closed in separate try blocks, so a
			// failure on one still lets the others close.
			InputStream is;
			try {
				is = sock.getInputStream();
				if (is != null) {
					is.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}

			try {
				OutputStream os = sock.getOutputStream();
				if (os != null) {
					os.close();
				}
			} catch (IOException oe) {
				oe.printStackTrace();
			}

			try {
				sock.close();
			} catch (IOException se) {
				se.printStackTrace();
			}
		}
	}
}
