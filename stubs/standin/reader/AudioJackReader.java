// Stand-in for a symevan audio-jack card reader, which cannot be had here: the reader of SymevanReader on a
// headset plug instead of RFCOMM. It draws its power from a tone on one channel of the phone's output (the
// channel it is wired to; any tone of 2 kHz or more), and while powered it greets the phone once with its
// version (0x25, length, ASCII) and listens on the other channel for requests: F2F coded square waves (a level
// change at every bit, a second one half-way through a 1; leading 0 bits, then each byte as a 1 start bit and
// eight bits, least significant first). The decoded request bytes (02 / payload / XOR) go to the SymevanReader
// it wraps; the answers and reports that reader gives go back on the microphone line in the same coding, at
// the bit rate of the last request heard (1320 bit/s before any). Its magnetic-stripe report ends in the
// audio reader's 13-byte "?MAGP" marker (the five characters and eight zero bytes). Card events are the
// SymevanReader's. A test joins the phone's audio tracks and recorder to it (AudioJack in the tests).
package standin.reader;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioJackReader {

	public static final int CHANNEL_LEFT = 0, CHANNEL_RIGHT = 1;

	private static final byte[] MAGP = "?MAGP".getBytes(StandardCharsets.US_ASCII);
	private static final int PREAMBLE_BITS = 20, TRAILER_BITS = 4;
	private static final short LEVEL = 20000;

	public final SymevanReader reader;
	/** what the reader names itself in its greeting */
	public final String version;
	/** the output channel the reader draws power from; requests come on the other one */
	public final int powerChannel;
	/** requests the reader decoded from the phone's output */
	public volatile int requestsHeard;

	private volatile boolean powered;
	private volatile long lastPower;
	private Object powerSource;
	private PipedOutputStream toReader;
	private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	private float bitSeconds = 1f / 1320;
	private short[] sending = new short[0];
	private int sendingAt;

	public AudioJackReader(SymevanReader reader, String version, int powerChannel) {
		this.reader = reader;
		this.version = version;
		this.powerChannel = powerChannel;
	}

	public boolean isPowered() {
		lapse();
		return powered;
	}

	/** The plug is pulled: no power, the link ends. */
	public synchronized void unplug() {
		powerDown();
	}

	/**
	 * The phone's output: count interleaved stereo frames (left, right) at sampleRate, played by one of its
	 * audio tracks (source).
	 */
	public synchronized void played(Object source, short[] stereo, int offset, int count, int sampleRate) {
		lapse();
		if (isTone(stereo, offset, count, powerChannel, sampleRate)) {
			lastPower = System.currentTimeMillis();
			if (!powered) {
				powerUp();
				powerSource = source;
			}
		}
		if (!powered) {
			return;
		}
		byte[] request = decode(stereo, offset, count, 1 - powerChannel, sampleRate);
		if (request != null && request.length > 0 && toReader != null) {
			requestsHeard++;
			try {
				toReader.write(request);
			} catch (IOException e) {
				powerDown();
			}
		}
	}

	/** The phone stopped the track source: if it played the power tone, the reader loses its power. */
	public synchronized void stopped(Object source) {
		if (powered && source == powerSource) {
			powerDown();
		}
	}

	/** The microphone line: fills count mono samples at sampleRate, silence when the reader says nothing. */
	public synchronized void record(short[] out, int offset, int count, int sampleRate) {
		lapse();
		for (int i = 0; i < count; i++) {
			if (sendingAt >= sending.length) {
				byte[] frame = answers.poll();
				sending = frame == null ? new short[0] : encode(frame, sampleRate);
				sendingAt = 0;
			}
			out[offset + i] = sendingAt < sending.length ? sending[sendingAt++] : 0;
		}
	}

	/** power fails when the tone has not been heard for a while */
	private void lapse() {
		if (powered && System.currentTimeMillis() - lastPower > 400) {
			powerDown();
		}
	}

	private void powerUp() {
		powered = true;
		answers.clear();
		byte[] name = version.getBytes(StandardCharsets.US_ASCII);
		byte[] greeting = new byte[name.length + 2];
		greeting[0] = 0x25;
		greeting[1] = (byte) (name.length + 1);
		System.arraycopy(name, 0, greeting, 2, name.length);
		answers.offer(greeting);
		toReader = reader.open(b -> answers.offer(audioReport(b)));
	}

	private void powerDown() {
		powered = false;
		powerSource = null;
		if (toReader != null) {
			try {
				toReader.close();
			} catch (IOException e) {
				// already closed
			}
			toReader = null;
		}
		answers.clear();
		sending = new short[0];
	}

	/** The audio reader ends a magnetic-stripe report in "?MAGP" (or "?MAGE") and eight zero bytes. */
	private static byte[] audioReport(byte[] frame) {
		int n = frame.length;
		if (n < 2 + MAGP.length || !Arrays.equals(Arrays.copyOfRange(frame, n - MAGP.length, n - 1), Arrays.copyOf(MAGP, 4))
				|| (frame[n - 1] != 'P' && frame[n - 1] != 'E')) { // ?MAGP, or ?MAGE (encrypted tracks)
			return frame;
		}
		byte[] out = Arrays.copyOf(frame, n + 8);
		out[1] = (byte) ((frame[1] & 0xFF) + 8);
		return out;
	}

	/** a full-scale tone of 2 kHz or more on the channel */
	private static boolean isTone(short[] s, int offset, int count, int channel, int sampleRate) {
		int peak = 0, crossings = 0;
		for (int i = 0; i < count; i++) {
			int v = s[offset + i * 2 + channel];
			peak = Math.max(peak, Math.abs(v));
			if (i > 0 && (v >= 0) != (s[offset + (i - 1) * 2 + channel] >= 0)) {
				crossings++;
			}
		}
		return count > 0 && peak > 8000 && crossings / 2f * sampleRate / count >= 2000;
	}

	/** F2F square wave on the channel -> bytes, or null when the channel carries none */
	private byte[] decode(short[] s, int offset, int count, int channel, int sampleRate) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			int v = s[offset + i * 2 + channel];
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		if (count == 0 || max - min < 8000) {
			return null;
		}
		int mid = (min + max) / 2;
		List<Integer> runs = new ArrayList<Integer>();
		boolean level = s[offset + channel] > mid;
		int run = 0;
		for (int i = 0; i < count; i++) {
			boolean l = s[offset + i * 2 + channel] > mid;
			if (l != level) {
				runs.add(run);
				run = 0;
				level = l;
			}
			run++;
		}
		if (runs.size() < 4) {
			return null;
		}
		// the leading 0 bits give the bit period
		float period = 0;
		int n = Math.min(8, runs.size());
		for (int i = 0; i < n; i++) {
			period += runs.get(i);
		}
		period /= n;
		bitSeconds = period / sampleRate;
		List<Boolean> bits = new ArrayList<Boolean>();
		for (int i = 0; i < runs.size(); i++) {
			if (runs.get(i) < period * 0.75f) {
				i++; // the other half of a 1
				bits.add(true);
			} else {
				bits.add(false);
			}
		}
		int at = 0;
		while (at < bits.size() && !bits.get(at)) {
			at++;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		while (at + 9 <= bits.size() && bits.get(at)) {
			int b = 0;
			for (int i = 0; i < 8; i++) {
				if (bits.get(at + 1 + i)) {
					b |= 1 << i;
				}
			}
			out.write(b);
			at += 9;
		}
		return out.toByteArray();
	}

	/** bytes -> F2F square wave at sampleRate, leading and trailing 0 bits */
	private short[] encode(byte[] frame, int sampleRate) {
		float perBit = bitSeconds * sampleRate;
		int bits = PREAMBLE_BITS + frame.length * 9 + TRAILER_BITS;
		short[] out = new short[(int) Math.ceil(bits * perBit)];
		int bit = 0;
		boolean high = false;
		for (int i = 0; i < PREAMBLE_BITS; i++) {
			high = writeBit(out, bit++, false, high, perBit);
		}
		for (byte b : frame) {
			high = writeBit(out, bit++, true, high, perBit);
			for (int i = 0; i < 8; i++) {
				high = writeBit(out, bit++, ((b >> i) & 1) == 1, high, perBit);
			}
		}
		for (int i = 0; i < TRAILER_BITS; i++) {
			high = writeBit(out, bit++, false, high, perBit);
		}
		return out;
	}

	private static boolean writeBit(short[] out, int bit, boolean one, boolean high, float perBit) {
		int start = Math.round(bit * perBit), middle = Math.round((bit + 0.5f) * perBit);
		int end = Math.min(Math.round((bit + 1) * perBit), out.length);
		high = !high;
		for (int i = start; i < end; i++) {
			if (one && i == middle) {
				high = !high;
			}
			out[i] = high ? LEVEL : (short) -LEVEL;
		}
		return high;
	}
}
