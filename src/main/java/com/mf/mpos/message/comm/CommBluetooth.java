package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.pub.Controler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth serial port (RFCOMM, SPP UUID) to the reader.
 */
public class CommBluetooth implements IComm {
	static final String TAG = CommBluetooth.class.getSimpleName();
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	Context context;
	BluetoothSocket socket;
	InputStream in;
	OutputStream out;
	volatile boolean connected = false;
	volatile String address;

	/**
	 * Link-level events for the connected reader: a drop not asked for by disconnect() is
	 * reported as a plug-out, and the link coming up as a plug-in.
	 */
	final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (dev == null || address == null || !address.equalsIgnoreCase(dev.getAddress())) {
				return;
			}
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				Log.w(TAG, "ACL disconnected " + dev.getAddress());
				lost();
			}
		}
	};

	@Override
	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		try {
			this.context.registerReceiver(aclReceiver, filter);
		} catch (Exception ex) {
			Log.w(TAG, "registerReceiver " + ex.getMessage());
		}
	}

	@Override
	public void destory() {
		disconnect();
		if (context != null) {
			try {
				context.unregisterReceiver(aclReceiver);
			} catch (Exception ex) {
				// not registered
			}
			context = null;
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public synchronized boolean connect(String addr) {
		if (connected && addr != null && addr.equalsIgnoreCase(address)) {
			return true;
		}
		close();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || addr == null || !BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase())) {
			return false;
		}
		try {
			adapter.cancelDiscovery();
		} catch (SecurityException ex) {
			Log.w(TAG, "cancelDiscovery " + ex.getMessage());
		}
		BluetoothDevice device = adapter.getRemoteDevice(addr.toUpperCase());
		BluetoothSocket s = null;
		try {
			s = device.createRfcommSocketToServiceRecord(SPP_UUID);
			s.connect();
		} catch (Exception ex) {
			Log.w(TAG, "secure connect failed: " + ex.getMessage());
			closeQuietly(s);
			s = null;
			// Readers that never bonded only accept the insecure channel.
			try {
				s = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				s.connect();
			} catch (Exception ex2) {
				Log.w(TAG, "insecure connect failed: " + ex2.getMessage());
				closeQuietly(s);
				return false;
			}
		}
		try {
			in = s.getInputStream();
			out = s.getOutputStream();
		} catch (IOException ex) {
			closeQuietly(s);
			return false;
		}
		socket = s;
		address = addr;
		connected = true;
		if (Controler.listener != null) {
			Controler.listener.device_Plugin(addr);
		}
		return true;
	}

	@Override
	public void disconnect() {
		// Asked for: no plug-out event.
		address = null;
		close();
	}

	synchronized void close() {
		connected = false;
		closeQuietly(socket);
		socket = null;
		in = null;
		out = null;
	}

	static void closeQuietly(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** The link dropped under us. */
	void lost() {
		if (!connected) {
			return;
		}
		String addr = address;
		close();
		if (Controler.listener != null) {
			Controler.listener.device_Plugout(addr);
		}
	}

	@Override
	public int available() {
		InputStream i = in;
		if (!connected || i == null) {
			return 0;
		}
		try {
			return i.available();
		} catch (IOException ex) {
			lost();
			return 0;
		}
	}

	@Override
	public int recv(byte[] buf, int offset, int len) {
		InputStream i = in;
		if (!connected || i == null || len <= 0) {
			return 0;
		}
		try {
			int n = i.read(buf, offset, len);
			if (n < 0) {
				lost();
				return 0;
			}
			return n;
		} catch (IOException ex) {
			lost();
			return 0;
		}
	}

	@Override
	public int send(byte[] buf, int offset, int len) {
		OutputStream o = out;
		if (!connected || o == null) {
			return len;
		}
		try {
			o.write(buf, offset, len);
			o.flush();
		} catch (IOException ex) {
			lost();
		}
		return len;
	}

	@Override
	public void clear() {
		InputStream i = in;
		if (i == null) {
			return;
		}
		try {
			byte[] tmp = new byte[256];
			while (i.available() > 0) {
				if (i.read(tmp, 0, Math.min(tmp.length, i.available())) <= 0) {
					break;
				}
			}
		} catch (IOException ex) {
			lost();
		}
	}
}
