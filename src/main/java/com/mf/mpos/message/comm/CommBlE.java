package com.mf.mpos.message.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.Controler;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Low Energy link to the reader. The reader's service is not named anywhere, so after
 * discovery the first service that has both a notify (or indicate) characteristic and a
 * writable one is taken as the serial pipe: replies arrive as notifications, requests are written
 * in chunks of at most 20 bytes.
 */
public class CommBlE implements IComm {
	static final String TAG = CommBlE.class.getSimpleName();
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final int CHUNK = 20;
	static final int CONNECT_TIMEOUT_MS = 15000;
	static final int WRITE_TIMEOUT_MS = 2000;

	Context context;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic writeChar;
	BluetoothGattCharacteristic notifyChar;
	volatile boolean connected = false;
	volatile boolean userDisconnect = false;
	volatile String address;
	CountDownLatch readyLatch;
	final Semaphore writeDone = new Semaphore(0);
	final Object rxLock = new Object();
	byte[] rx = new byte[4096];
	int rxHead = 0;
	int rxTail = 0;

	final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				if (!g.discoverServices()) {
					release(g);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				boolean wasUp = connected;
				connected = false;
				release(g);
				if (wasUp && !userDisconnect && Controler.listener != null) {
					Controler.listener.device_Plugout(address);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS || !pickPipe(g)) {
				Log.w(TAG, "no serial pipe found, status " + status);
				release(g);
				return;
			}
			g.setCharacteristicNotification(notifyChar, true);
			BluetoothGattDescriptor d = notifyChar.getDescriptor(CCCD);
			if (d == null) {
				ready();
				return;
			}
			boolean indicate = (notifyChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
			d.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
					: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!g.writeDescriptor(d)) {
				ready();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			ready();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			byte[] v = c.getValue();
			if (v != null) {
				put(v);
			}
		}

		// Android 13 and later call this one instead of the two-argument form above.
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			if (value != null) {
				put(value);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			writeDone.release();
		}
	};

	boolean pickPipe(BluetoothGatt g) {
		for (BluetoothGattService s : g.getServices()) {
			BluetoothGattCharacteristic w = null;
			BluetoothGattCharacteristic n = null;
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				int p = c.getProperties();
				if (w == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
					w = c;
				}
				if (n == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
						| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
					n = c;
				}
			}
			if (w != null && n != null) {
				writeChar = w;
				notifyChar = n;
				return true;
			}
		}
		return false;
	}

	void ready() {
		connected = true;
		CountDownLatch l = readyLatch;
		if (l != null) {
			l.countDown();
		}
	}

	void release(BluetoothGatt g) {
		try {
			g.close();
		} catch (Exception ex) {
			// already closed
		}
		if (g == gatt) {
			gatt = null;
		}
		CountDownLatch l = readyLatch;
		if (l != null) {
			l.countDown();
		}
	}

	void put(byte[] v) {
		synchronized (rxLock) {
			int used = rxTail - rxHead;
			if (rxTail + v.length > rx.length) {
				byte[] n = new byte[Math.max(rx.length, (used + v.length) * 2)];
				System.arraycopy(rx, rxHead, n, 0, used);
				rx = n;
				rxHead = 0;
				rxTail = used;
			}
			System.arraycopy(v, 0, rx, rxTail, v.length);
			rxTail += v.length;
		}
	}

	@Override
	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public void destory() {
		disconnect();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean connect(String addr) {
		if (connected && addr != null && addr.equalsIgnoreCase(address)) {
			return true;
		}
		disconnect();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || context == null || addr == null
				|| !BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase())) {
			return false;
		}
		userDisconnect = false;
		address = addr;
		clear();
		readyLatch = new CountDownLatch(1);
		try {
			BluetoothDevice device = adapter.getRemoteDevice(addr.toUpperCase());
			gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
			if (gatt == null) {
				return false;
			}
			readyLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (SecurityException ex) {
			Log.w(TAG, "connect " + ex.getMessage());
		}
		if (!connected) {
			disconnect();
			return false;
		}
		if (Controler.listener != null) {
			Controler.listener.device_Plugin(addr);
		}
		return true;
	}

	@Override
	public void disconnect() {
		userDisconnect = true;
		connected = false;
		BluetoothGatt g = gatt;
		gatt = null;
		if (g != null) {
			try {
				g.disconnect();
				g.close();
			} catch (Exception ex) {
				Log.w(TAG, "disconnect " + ex.getMessage());
			}
		}
	}

	@Override
	public int available() {
		synchronized (rxLock) {
			return rxTail - rxHead;
		}
	}

	@Override
	public int recv(byte[] buf, int offset, int len) {
		synchronized (rxLock) {
			int n = Math.min(len, rxTail - rxHead);
			if (n <= 0) {
				return 0;
			}
			System.arraycopy(rx, rxHead, buf, offset, n);
			rxHead += n;
			if (rxHead == rxTail) {
				rxHead = 0;
				rxTail = 0;
			}
			return n;
		}
	}

	@Override
	public int send(byte[] buf, int offset, int len) {
		BluetoothGatt g = gatt;
		BluetoothGattCharacteristic c = writeChar;
		if (!connected || g == null || c == null) {
			return len;
		}
		boolean withResponse = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
		c.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
				: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		int pos = 0;
		while (pos < len && connected) {
			int n = Math.min(CHUNK, len - pos);
			byte[] chunk = new byte[n];
			System.arraycopy(buf, offset + pos, chunk, 0, n);
			writeDone.drainPermits();
			c.setValue(chunk);
			boolean ok = false;
			// The stack refuses a write while the previous one is still in flight; retry briefly.
			for (int tries = 0; tries < 10 && !ok; tries++) {
				ok = g.writeCharacteristic(c);
				if (!ok) {
					sleep(20);
				}
			}
			if (!ok) {
				Log.w(TAG, "writeCharacteristic failed");
				break;
			}
			try {
				writeDone.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}
			pos += n;
		}
		return len;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void clear() {
		synchronized (rxLock) {
			rxHead = 0;
			rxTail = 0;
		}
	}
}
