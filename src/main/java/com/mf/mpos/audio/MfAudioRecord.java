package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Receiving side of the audio-jack link: records the microphone line and turns the reader's
 * signal back into bytes.
 *
 * Line code (shared with CommAudio's sender): biphase mark (F2F) at SAMPLE_RATE / CELL bits per
 * second. The level flips at every bit boundary; a 1 also flips in the middle of its cell. Bytes
 * are sent UART-style: a 0 start bit, eight data bits low bit first, a 1 stop bit; the idle line is
 * a run of 1 bits.
 */
public class MfAudioRecord {
	static final String TAG = MfAudioRecord.class.getSimpleName();
	public static final int SAMPLE_RATE = 44100;
	/** Samples per bit cell. */
	public static final int CELL = 16;

	/** Bytes decoded from the line since the last clear(); shown in MessageComm's timing log. */
	public static int recvheaderdata = 0;

	AudioRecord record;
	Thread worker;
	volatile boolean running = false;

	final Object lock = new Object();
	byte[] buf = new byte[4096];
	int head = 0;
	int tail = 0;

	// demodulator state
	int level = 0; // +1 / -1, 0 = not known yet
	int sinceEdge = 0;
	int peak = 1000;
	boolean halfPending = false;
	// UART state: -1 waiting for a start bit, 0..7 data bits, 8 stop bit
	int bitIndex = -1;
	int shift = 0;
	int ones = 0;

	public synchronized boolean start() {
		if (running) {
			return true;
		}
		int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (min <= 0) {
			return false;
		}
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192));
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				record = null;
				return false;
			}
			record.startRecording();
		} catch (Exception ex) {
			Log.w(TAG, "start " + ex.getMessage());
			record = null;
			return false;
		}
		running = true;
		resetDemod();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] pcm = new short[1024];
				while (running) {
					AudioRecord r = record;
					if (r == null) {
						break;
					}
					int n = r.read(pcm, 0, pcm.length);
					if (n <= 0) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							break;
						}
						continue;
					}
					for (int i = 0; i < n; i++) {
						sample(pcm[i]);
					}
				}
			}
		}, "MfAudioRecord");
		worker.start();
		return true;
	}

	public synchronized void stop() {
		running = false;
		if (worker != null) {
			try {
				worker.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			worker = null;
		}
		if (record != null) {
			try {
				record.stop();
			} catch (Exception ex) {
				// not recording
			}
			record.release();
			record = null;
		}
	}

	public boolean isRunning() {
		return running;
	}

	void resetDemod() {
		level = 0;
		sinceEdge = 0;
		halfPending = false;
		bitIndex = -1;
		ones = 0;
	}

	void sample(short s) {
		int a = Math.abs((int) s);
		// slowly decaying peak sets the switching threshold (a quarter of it, with hysteresis)
		peak = Math.max(a, peak - (peak >> 10));
		int th = Math.max(peak / 4, 300);
		sinceEdge++;
		int newLevel = level;
		if (s > th) {
			newLevel = 1;
		} else if (s < -th) {
			newLevel = -1;
		}
		if (level == 0) {
			level = newLevel;
			sinceEdge = 0;
			return;
		}
		if (newLevel != level) {
			level = newLevel;
			interval(sinceEdge);
			sinceEdge = 0;
		} else if (sinceEdge > CELL * 3) {
			// silence or a stuck level: lose bit sync
			halfPending = false;
			bitIndex = -1;
			ones = 0;
			sinceEdge = CELL * 3;
		}
	}

	void interval(int n) {
		if (n < CELL / 4) {
			return; // glitch
		}
		if (n < CELL * 3 / 4) {
			if (halfPending) {
				halfPending = false;
				bit(1);
			} else {
				halfPending = true;
			}
		} else if (n < CELL * 3 / 2) {
			if (halfPending) {
				// a lone half cell: resynchronise on this edge
				halfPending = false;
			}
			bit(0);
		} else {
			halfPending = false;
			bitIndex = -1;
			ones = 0;
		}
	}

	void bit(int b) {
		if (bitIndex < 0) {
			if (b == 1) {
				ones++;
			} else if (ones >= 1) {
				bitIndex = 0;
				shift = 0;
			}
			return;
		}
		if (bitIndex < 8) {
			shift |= b << bitIndex;
			bitIndex++;
			return;
		}
		// stop bit
		if (b == 1) {
			put((byte) shift);
			ones = 1;
		} else {
			ones = 0;
		}
		bitIndex = -1;
	}

	void put(byte b) {
		synchronized (lock) {
			if (tail == buf.length) {
				int used = tail - head;
				byte[] n = new byte[Math.max(buf.length, used * 2 + 1)];
				System.arraycopy(buf, head, n, 0, used);
				buf = n;
				head = 0;
				tail = used;
			}
			buf[tail++] = b;
			recvheaderdata++;
		}
	}

	public int available() {
		synchronized (lock) {
			return tail - head;
		}
	}

	public int read(byte[] dst, int offset, int len) {
		synchronized (lock) {
			int n = Math.min(len, tail - head);
			if (n <= 0) {
				return 0;
			}
			System.arraycopy(buf, head, dst, offset, n);
			head += n;
			if (head == tail) {
				head = 0;
				tail = 0;
			}
			return n;
		}
	}

	public void clear() {
		synchronized (lock) {
			head = 0;
			tail = 0;
			recvheaderdata = 0;
		}
	}
}
