package com.symevan;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone line of the audio-jack reader and turns it back into frames
 * (RecordRunnable drives it). The reader answers in the same F2F coding CommandSender uses: a
 * preamble of preambleLength preambleBit bits, then bytes as a 1 start bit and eight bits, least
 * significant first; a 0 where a start bit is due, or silence, ends the frame. Levels within
 * filterSignal of zero count as noise. The decoder turns samples into frames; the encoder writes
 * frames as space-separated hex.
 */
final class DataRecorder {

	volatile boolean running = false;
	volatile boolean stopped = true;
	volatile boolean ready = false;

	AudioRecord audioRecord;
	Decoder decoder;
	Encoder encoder;

	final SwipeHandler handler;
	final int bufferSize;
	/** Frames received since this recorder started. */
	int frames = 0;

	DataRecorder(SwipeHandler handler, int sampleRate, short filterSignal, String preambleBit,
			int preambleLength, boolean highSpeed) {
		this.handler = handler;
		int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.bufferSize = Math.max(min, sampleRate / 10 * 2);
		this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// 1320 baud as sent by CommandSender, doubled in high-speed mode.
		float samplesPerBit = sampleRate / (float) (highSpeed ? 2640 : 1320);
		this.decoder = new Decoder(samplesPerBit, filterSignal, "1".equals(preambleBit), preambleLength);
		this.encoder = new Encoder();
	}

	/**
	 * F2F demodulator: measures the time between level changes, adapting the bit period as it
	 * goes; a long gap is a 0, two short ones a 1.
	 */
	static final class Decoder {

		private final float nominalPeriod;
		private final short threshold;
		private final boolean preambleOne;
		private final int preambleLength;

		private float period;
		private int level = 0; // -1 low, 1 high, 0 unknown
		private int sinceEdge = 0;
		private boolean halfPending = false;

		private int preambleCount = 0;
		private boolean inFrame = false;
		private int bitCount = -1; // -1: a start bit is due
		private int current = 0;
		private List<Byte> bytes = new ArrayList<Byte>();
		private final List<byte[]> done = new ArrayList<byte[]>();

		Decoder(float samplesPerBit, short threshold, boolean preambleOne, int preambleLength) {
			this.nominalPeriod = samplesPerBit;
			this.period = samplesPerBit;
			this.threshold = threshold;
			this.preambleOne = preambleOne;
			this.preambleLength = preambleLength;
		}

		/**
		 * @return the frames completed by these samples
		 */
		List<byte[]> feed(short[] samples, int count) {
			done.clear();
			for (int i = 0; i < count; i++) {
				int s = samples[i];
				int newLevel = s > threshold ? 1 : s < -threshold ? -1 : level;
				sinceEdge++;
				if (newLevel != level && newLevel != 0) {
					if (level != 0) {
						edge(sinceEdge);
					}
					level = newLevel;
					sinceEdge = 0;
				} else if (sinceEdge > period * 4) {
					// Silence: end of any frame.
					endFrame();
					halfPending = false;
					preambleCount = 0;
					period = nominalPeriod;
					sinceEdge = 0;
				}
			}
			return new ArrayList<byte[]>(done);
		}

		private void edge(int interval) {
			if (interval < period * 0.25f) {
				return; // glitch
			}
			if (interval < period * 0.75f) {
				if (halfPending) {
					halfPending = false;
					period = (period * 3 + interval * 2) / 4;
					bit(true);
				} else {
					halfPending = true;
				}
			} else {
				halfPending = false;
				if (interval < period * 1.5f) {
					period = (period * 3 + interval) / 4;
				}
				bit(false);
			}
		}

		private void bit(boolean one) {
			if (!inFrame) {
				if (one == preambleOne) {
					preambleCount++;
				} else if (one && preambleCount >= preambleLength) {
					inFrame = true;
					bitCount = 0;
					current = 0;
				} else {
					preambleCount = 0;
				}
				return;
			}
			if (bitCount < 0) {
				if (one) {
					bitCount = 0;
					current = 0;
				} else {
					endFrame();
				}
				return;
			}
			if (one) {
				current |= 1 << bitCount;
			}
			bitCount++;
			if (bitCount == 8) {
				bytes.add((byte) current);
				bitCount = -1;
			}
		}

		private void endFrame() {
			if (inFrame && !bytes.isEmpty()) {
				byte[] frame = new byte[bytes.size()];
				for (int i = 0; i < frame.length; i++) {
					frame[i] = bytes.get(i);
				}
				done.add(frame);
			}
			bytes = new ArrayList<Byte>();
			inFrame = false;
			preambleCount = 0;
			bitCount = -1;
		}

		void release() {
			bytes.clear();
			done.clear();
		}
	}

	/**
	 * Writes bytes as space-separated lower-case hex, e.g. "25 03 36 3f".
	 */
	static final class Encoder {

		private final StringBuilder sb = new StringBuilder();

		String encode(byte[] data, int from, int to) {
			sb.setLength(0);
			for (int i = from; i < to; i++) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(Settings.getHexString(data[i] & 0xff));
			}
			return sb.toString();
		}

		void release() {
			sb.setLength(0);
		}
	}
}
