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
 * Classic Bluetooth serial port (RFCOMM, SPP UUID) to the reader. A receiving thread per socket
 * takes the reader's bytes as they come (MessageComm polls what it took), so the commands, which
 * run on whatever thread calls them, never read the socket themselves, and a link that ends is
 * noticed even between commands.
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
	/** what the receiving thread has taken from the socket and recv has not handed out yet */
	byte[] rx = new byte[4096];
	int rxLen;
	final Object rxLock = new Object();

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
		clear();
		connected = true;
		final BluetoothSocket opened = s;
		final InputStream input = in;
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receive(opened, input);
			}
		}, "CommBluetooth receive " + addr);
		receiver.setDaemon(true);
		receiver.start();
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
		synchronized (rxLock) {
			return connected ? rxLen : 0;
		}
	}

	@Override
	public int recv(byte[] buf, int offset, int len) {
		synchronized (rxLock) {
			int n = connected ? Math.min(len, rxLen) : 0;
			if (n > 0) {
				System.arraycopy(rx, 0, buf, offset, n);
				System.arraycopy(rx, n, rx, 0, rxLen - n);
				rxLen -= n;
			}
			return n;
		}
	}

	/**
	 * The receiving thread of one socket: takes every byte the reader sends into rx as it comes,
	 * and reports the link lost when the stream ends or fails while that socket is still ours.
	 */
	void receive(BluetoothSocket s, InputStream i) {
		byte[] tmp = new byte[512];
		try {
			int n;
			while ((n = i.read(tmp, 0, tmp.length)) >= 0) {
				synchronized (rxLock) {
					if (rxLen + n > rx.length) {
						rx = java.util.Arrays.copyOf(rx, Math.max(rx.length * 2, rxLen + n));
					}
					System.arraycopy(tmp, 0, rx, rxLen, n);
					rxLen += n;
				}
			}
		} catch (IOException ex) {
			Log.w(TAG, "receive: " + ex.getMessage());
		}
		synchronized (this) {
			if (socket != s) {
				return; // closed or replaced on our side
			}
		}
		lost();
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
		synchronized (rxLock) {
			rxLen = 0;
		}
	}
}
