// Stand-in for a symevan USB card reader (VID 0x0801, PID 0x0005), which cannot be had here: the same reader
// as SymevanReader on a USB cable instead of RFCOMM. Its interrupt OUT endpoint takes the phone's 8-byte blocks
// (the 02 / payload / XOR requests, padded with zeros), which go to the SymevanReader it wraps; each answer or
// report that reader gives (0x25, length, payload) waits, padded to 8-byte reports, for the phone to poll the IN
// endpoint. Card events (swipe, insert, remove) are the SymevanReader's. A test joins a USB device connection
// to it (UsbCable in the tests).
package standin.reader;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SymevanUsbReader {

	public static final int VENDOR_ID = 0x0801, PRODUCT_ID = 0x0005;

	public final SymevanReader reader;
	/** blocks the phone wrote to the OUT endpoint */
	public volatile int blocksReceived;

	private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<byte[]>();
	private PipedOutputStream toReader;

	public SymevanUsbReader(SymevanReader reader) {
		this.reader = reader;
	}

	/** The cable is plugged in: the reader's link opens. */
	public synchronized void plugIn() {
		reports.clear();
		toReader = reader.open(b -> {
			for (int i = 0; i < b.length; i += 8) {
				reports.offer(Arrays.copyOfRange(b, i, i + 8)); // zero-padded past the end
			}
		});
	}

	/** The cable is pulled: the reader's link ends. */
	public synchronized void unplug() {
		if (toReader != null) {
			try {
				toReader.close();
			} catch (IOException e) {
				// already closed
			}
			toReader = null;
		}
		reports.clear();
	}

	/** A transfer on the OUT endpoint: returns the bytes taken, or -1 with the cable out. */
	public int out(byte[] data, int offset, int length) {
		PipedOutputStream to;
		synchronized (this) {
			to = toReader;
		}
		if (to == null) {
			return -1;
		}
		try {
			to.write(data, offset, length);
		} catch (IOException e) {
			return -1;
		}
		blocksReceived++;
		return length;
	}

	/** A transfer on the IN endpoint: the next 8-byte report within timeoutMs, or -1 when none came. */
	public int in(byte[] data, int offset, int length, int timeoutMs) {
		byte[] report;
		try {
			report = reports.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return -1;
		}
		if (report == null) {
			return -1;
		}
		int n = Math.min(length, report.length);
		System.arraycopy(report, 0, data, offset, n);
		return n;
	}
}
