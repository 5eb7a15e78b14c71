package com.lk.qf.pay;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.reader.RadioReader;

/**
 * A GATT link from the phone to a stand-in reader on BLE (ReaderRadio.placeOnLe). The reader serves the
 * symevan readers' profile: one service with a write characteristic (ffe1), where the phone's writes go to
 * the reader, and a notify characteristic (ffe2), on which everything the reader sends reaches the phone as
 * notifications of at most 20 bytes (the default ATT payload), each write of the reader starting a new one.
 * Connecting pages the reader on the stack's own thread: connected, then the services are there to
 * discover; while the reader is unreachable a connection stays pending. Use with robolectric.properties
 * (shadows=...).
 */
@Implements(BluetoothGatt.class)
public class ReaderGatt extends ShadowBluetoothGatt {

	static final UUID SERVICE = UUID.fromString("11112233-4455-6677-8899-aabbccddeeff");
	static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int ATT_PAYLOAD = 20;

	private static final Set<ReaderGatt> live = ConcurrentHashMap.newKeySet();

	@RealObject
	private BluetoothGatt gatt;

	private volatile RadioReader reader;
	private volatile Link link;
	/** the phone asked to connect while the reader could not be reached */
	private volatile boolean pending;
	private BluetoothGattCharacteristic writeChar, notifyChar;

	/** Called when the phone connects to a device: a reader in range (null: none) serves it. */
	void reach(RadioReader r) {
		if (r == null) {
			return;
		}
		reader = r;
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyChar = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		writeChar = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(notifyChar);
		service.addCharacteristic(writeChar);
		addDiscoverableService(service);
		allowCharacteristicNotification(notifyChar);
		live.add(this);
		page();
	}

	/** The reader's links drop (it went out of range or off): the phone hears of it from the stack. */
	static void linkLost(RadioReader r) {
		for (ReaderGatt g : live) {
			if (g.reader == r && g.link != null) {
				g.closeLink();
				new Thread(() -> g.notifyDisconnection(r.address()), "gatt " + r.name()).start();
			}
		}
	}

	/** The reader is reachable again: connections the phone left pending come up. */
	static void backInRange(RadioReader r) {
		for (ReaderGatt g : live) {
			if (g.reader == r && g.pending) {
				g.page();
			}
		}
	}

	private void page() {
		new Thread(() -> {
			RadioReader r = reader;
			pending = r != null && !r.reachable();
			if (r == null || pending) {
				return; // nobody answers: the connection stays pending
			}
			Link l = new Link(r);
			link = l;
			l.start();
			notifyConnection(r.address());
		}, "gatt " + reader.name()).start();
	}

	private void closeLink() {
		Link l = link;
		link = null;
		if (l != null) {
			l.up = false;
			try {
				l.toReader.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Implementation
	@Override
	protected boolean connect() {
		if (reader == null) {
			return super.connect();
		}
		if (link == null) {
			page();
		}
		return true;
	}

	@Implementation
	@Override
	protected void disconnect() {
		pending = false;
		closeLink();
		super.disconnect();
	}

	@Implementation
	@Override
	protected void close() {
		pending = false;
		closeLink();
		live.remove(this);
		super.close();
	}

	/** A write to the reader's write characteristic goes over the air to the reader. */
	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (reader != null && characteristic == writeChar) {
			Link l = link;
			if (l == null || !l.up) {
				return false;
			}
			try {
				l.toReader.write(characteristic.getValue());
			} catch (IOException e) {
				return false;
			}
		}
		return super.writeCharacteristic(characteristic);
	}

	/** One connection: the reader's writes are queued and notified to the phone on the stack's thread. */
	private final class Link extends Thread {
		final LinkedBlockingQueue<byte[]> fromReader = new LinkedBlockingQueue<byte[]>();
		final PipedOutputStream toReader;
		volatile boolean up = true;

		Link(RadioReader r) {
			super("gatt notifications " + r.name());
			setDaemon(true);
			toReader = r.open(new PipedOutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (!up) {
						throw new IOException("link lost");
					}
					fromReader.offer(Arrays.copyOfRange(b, off, off + len));
				}

				@Override
				public void flush() {
				}

				@Override
				public void close() {
				}
			});
		}

		@Override
		public void run() {
			try {
				while (up) {
					byte[] sent = fromReader.poll(100, TimeUnit.MILLISECONDS);
					for (int off = 0; sent != null && off < sent.length && up; off += ATT_PAYLOAD) {
						byte[] value = Arrays.copyOfRange(sent, off, Math.min(sent.length, off + ATT_PAYLOAD));
						notifyChar.setValue(value);
						getGattCallback().onCharacteristicChanged(gatt, notifyChar, value);
					}
				}
			} catch (InterruptedException e) {
				// the run is over
			}
		}
	}
}
