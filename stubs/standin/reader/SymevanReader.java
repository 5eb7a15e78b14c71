// Stand-in for a symevan SPP card reader (names starting BB or DB, DevType 3), which cannot be had here: a
// plain reader on the far end of the phone's RFCOMM link. It reads the requests SppHandler writes
// (02, payload starting with its own length byte, XOR of the payload) and answers each as SerialReader cuts
// them (0x25, length counting itself and the payload, payload), worked out from the request and the card
// the run hands it: SN (01 03), battery (02 07 0A), card present (03 07 02 00), chip reset (03 07 00 slot),
// chip power-off (03 07 01 slot); anything else gets ff3f. Unasked it reports what the holder does: a swipe
// (the tracks in ASCII between their sentinels, marked "?MAGP"), a swipe it could not read ("MAGERR"), a
// chip card inserted (363f) or removed (373f). A test wires its link to the phone's socket (ReaderRadio).
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SymevanReader implements RadioReader {

	public final String name, address;
	/** the reader's serial number: 14 digits */
	public final String sn;
	/** battery level the reader reports, in percent */
	public int battery = 80;
	public volatile boolean reachable = true;

	private volatile M1Reader.Card inSlot;
	private volatile Link link;

	public SymevanReader(String name, String address, String sn) {
		this.name = name;
		this.address = address;
		this.sn = sn;
	}

	public String name() {
		return name;
	}

	public String address() {
		return address;
	}

	public boolean reachable() {
		return reachable;
	}

	public boolean isConnected() {
		Link l = link;
		return l != null && !l.closed;
	}

	/** The holder swipes the card's magnetic stripe through the reader. */
	public void swipe(M1Reader.Card card) {
		event("swipe", card);
	}

	/** The holder swipes, but the reader cannot read the stripe. */
	public void swipeBadly() {
		event("swipeError", null);
	}

	/** The holder inserts the card in the chip slot. */
	public void insert(M1Reader.Card card) {
		inSlot = card;
		event("insert", card);
	}

	/** The holder pulls the card out of the chip slot. */
	public void remove() {
		inSlot = null;
		event("remove", null);
	}

	public boolean hasCardInSlot() {
		return inSlot != null;
	}

	private void event(String kind, Object arg) {
		Link l = link;
		if (l != null) {
			l.events.offer(new Object[] { kind, arg });
		}
	}

	public synchronized PipedOutputStream open(PipedOutputStream toPhone) {
		if (link != null) {
			link.close();
		}
		link = new Link(toPhone);
		link.start();
		return link.fromPhone;
	}

	/** One RFCOMM session; one thread reads the requests and writes every answer and report. */
	final class Link extends Thread {
		final PipedOutputStream toPhone;
		final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
		final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		volatile boolean closed;

		final PipedOutputStream fromPhone = new PipedOutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (closed) {
					throw new IOException("link closed");
				}
				synchronized (pending) {
					pending.write(b, off, len);
					cutFrames();
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
				Link.this.close();
			}
		};

		Link(PipedOutputStream toPhone) {
			super("SymevanReader " + name);
			this.toPhone = toPhone;
			setDaemon(true);
		}

		void close() {
			closed = true;
			events.offer(new Object[] { "closed", null });
		}

		/** 02, length byte L, L bytes, XOR of the length byte and those bytes */
		private void cutFrames() {
			byte[] buf = pending.toByteArray();
			int start = 0;
			while (true) {
				while (start < buf.length && buf[start] != 0x02) {
					start++;
				}
				if (buf.length - start < 3) {
					break;
				}
				int len = buf[start + 1] & 0xFF;
				int frameLen = 2 + len + 1;
				if (buf.length - start < frameLen) {
					break;
				}
				byte xor = 0;
				for (int i = start + 1; i < start + frameLen - 1; i++) {
					xor ^= buf[i];
				}
				if (xor == buf[start + frameLen - 1]) {
					events.offer(new Object[] { "request", Arrays.copyOfRange(buf, start + 1, start + frameLen - 1) });
					start += frameLen;
				} else {
					start++;
				}
			}
			pending.reset();
			pending.write(buf, start, buf.length - start);
		}

		@Override
		public void run() {
			try {
				while (!closed) {
					Object[] event = events.poll(100, TimeUnit.MILLISECONDS);
					if (event == null) {
						continue;
					}
					String kind = (String) event[0];
					if (kind.equals("request")) {
						send(answer(M1Reader.hex((byte[]) event[1]).toLowerCase()));
					} else if (kind.equals("swipe")) {
						M1Reader.Card c = (M1Reader.Card) event[1];
						String tracks = "%" + c.track1() + "?;" + c.track2() + "?";
						send(M1Reader.hex(tracks.getBytes(StandardCharsets.US_ASCII)) + "3f4d414750");
					} else if (kind.equals("swipeError")) {
						send("4d4147455252");
					} else if (kind.equals("insert")) {
						send("363f");
					} else if (kind.equals("remove")) {
						send("373f");
					}
				}
			} catch (InterruptedException e) {
				// link gone
			} catch (IOException e) {
				closed = true;
			}
		}

		/** request: the payload as hex, length byte first */
		private String answer(String request) {
			if (request.equals("0103")) { // SN: BCD, padded to 13 bytes, then the count of unused bytes of 15
				StringBuilder s = new StringBuilder(sn.length() % 2 == 0 ? sn : sn + "0");
				int used = s.length() / 2;
				while (s.length() < 26) {
					s.append("00");
				}
				return s.append(String.format("%02x", 15 - used)).append("00").toString();
			}
			if (request.equals("02070a")) {
				return String.format("%02x", battery);
			}
			if (request.equals("03070200")) { // is a card in the chip slot
				return inSlot != null ? "00" : "01";
			}
			if (request.equals("03070000")) { // chip reset: the card's answer to reset, or no card
				return inSlot != null ? "3b6d00000081318665" : "ff3f";
			}
			if (request.equals("03070100")) {
				return "00";
			}
			return "ff3f";
		}

		/** 0x25, length (itself + payload), payload */
		private void send(String payloadHex) throws IOException {
			byte[] payload = M1Reader.hex(payloadHex);
			byte[] out = new byte[payload.length + 2];
			out[0] = 0x25;
			out[1] = (byte) (payload.length + 1);
			System.arraycopy(payload, 0, out, 2, payload.length);
			toPhone.write(out);
			toPhone.flush();
		}
	}
}
