// Stand-in support: a card reader at the far end of an RFCOMM link that cuts the phone's bytes into
// request frames and answers each one on its own thread (every reader stand-in builds on it). Also the
// holder's card a run presents, a link to a phone side other than a pipe, the frames' XOR check byte,
// CBC-MACs and PIN blocks (ISO 9564 format 0).
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public abstract class FramedReader implements RadioReader {

	public final String name, address;
	public volatile boolean reachable = true;
	/** the card the holder presents when the reader asks for one; null: none at hand */
	protected volatile M1Reader.Card card;
	protected volatile Link link;

	protected FramedReader(String name, String address) {
		this.name = name;
		this.address = address;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String address() {
		return address;
	}

	@Override
	public boolean reachable() {
		return reachable;
	}

	public void present(M1Reader.Card card) {
		this.card = card;
	}

	/** The holder presses the reader's cancel key at whatever prompt is showing. */
	public void pressCancel() {
		Link l = link;
		if (l != null) {
			l.events.offer(new Object[] { "cancel" });
		}
	}

	public boolean isConnected() {
		Link l = link;
		return l != null && !l.closed;
	}

	@Override
	public synchronized PipedOutputStream open(PipedOutputStream toPhone) {
		if (link != null) {
			link.close();
		}
		link = new Link(toPhone);
		link.start();
		return link.fromPhone;
	}

	/** opens the link to a phone side (a cable, the headset jack) that takes each run of bytes the reader writes */
	public PipedOutputStream open(Consumer<byte[]> toPhone) {
		return open(new PipedOutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				toPhone.accept(Arrays.copyOfRange(b, off, off + len));
			}

			@Override
			public void flush() {
			}
		});
	}

	/**
	 * Cuts whole frames from the start of buf: returns the length of the frame found at buf[0],
	 * 0 when more bytes are needed, or -1 when buf[0] cannot start a frame (it is skipped).
	 */
	protected abstract int frameLength(byte[] buf, int from, int count);

	/** Answers one request frame (write answers with send). */
	protected abstract void request(byte[] frame) throws IOException;

	/** Called every 100 ms on the reader thread: card waits and their time-outs. */
	protected abstract void tick() throws IOException;

	/** The cancel key was pressed. */
	protected abstract void cancelKey() throws IOException;

	/** Queues something the holder does (kind first) for the reader thread, which hands it to holder. */
	protected void post(Object... event) {
		Link l = link;
		if (l != null) {
			l.events.offer(event);
		}
	}

	/** Something the holder did, queued with post; on the reader thread. */
	protected void holder(Object[] event) throws IOException {
	}

	protected void send(byte[] frame) throws IOException {
		Link l = link;
		if (l != null && !l.closed) {
			l.toPhone.write(frame);
			l.toPhone.flush();
		}
	}

	protected final class Link extends Thread {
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
					cut();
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
			super("reader " + name);
			this.toPhone = toPhone;
			setDaemon(true);
		}

		void close() {
			closed = true;
			events.offer(new Object[] { "closed" });
		}

		private void cut() {
			byte[] buf = pending.toByteArray();
			int start = 0;
			while (start < buf.length) {
				int n = frameLength(buf, start, buf.length - start);
				if (n < 0) {
					start++;
				} else if (n == 0) {
					break;
				} else {
					byte[] frame = new byte[n];
					System.arraycopy(buf, start, frame, 0, n);
					events.offer(new Object[] { "frame", frame });
					start += n;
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
					if (event != null) {
						if (event[0].equals("frame")) {
							request((byte[]) event[1]);
						} else if (event[0].equals("cancel")) {
							cancelKey();
						} else if (!event[0].equals("closed")) {
							holder(event);
						}
					}
					tick();
				}
			} catch (InterruptedException e) {
				// the run is over
			} catch (IOException e) {
				System.out.println("[" + name + " reader stand-in] link ended: " + e);
			}
			closed = true;
		}
	}

	/** the XOR of b[from..to): the frames' check byte */
	protected static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= b[i];
		}
		return x;
	}

	/** CBC-MAC under a double-length key: XOR the 8-byte blocks (the last one zero-filled), encrypting after each */
	protected static byte[] cbcMac(byte[] key, byte[] data) {
		byte[] mac = new byte[8];
		for (int i = 0; i < data.length; i += 8) {
			for (int j = 0; j < 8 && i + j < data.length; j++) {
				mac[j] ^= data[i + j];
			}
			mac = M1Reader.des3(key, mac, true);
		}
		return mac;
	}

	/** ISO 9564 format 0 PIN block for pan, clear */
	public static byte[] pinBlock(String pin, String pan) {
		String pinField = String.format("%02d", pin.length()) + pin;
		while (pinField.length() < 16) {
			pinField += "F";
		}
		String digits = pan.substring(0, pan.length() - 1);
		digits = digits.length() > 12 ? digits.substring(digits.length() - 12) : String.format("%12s", digits).replace(' ', '0');
		byte[] block = M1Reader.hex(pinField), panField = M1Reader.hex("0000" + digits);
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		return block;
	}
}
