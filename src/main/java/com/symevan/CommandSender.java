package com.symevan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends commands to the audio-jack reader on the channel opposite the power tone. A command is
 * framed as 02, the command bytes and their XOR, and played as F2F (biphase) square wave between
 * the two command signal levels: every bit starts with a level change and a 1 has another one
 * half-way. A frame is a run of 0 bits, then each byte as a 1 start bit and eight bits, least
 * significant first, then trailing 0 bits.
 */
final class CommandSender {

	private static final int PREAMBLE_BITS = 20;
	private static final int TRAILER_BITS = 8;

	volatile boolean running = false;
	volatile boolean stopped = true;
	final LinkedBlockingQueue<String> pendingCommands = new LinkedBlockingQueue<String>();
	AudioTrack audioTrack;

	private final SwipeHandler handler;
	private final int channel;
	private final short defaultSignal;
	private final short otherSignal;
	private final float samplesPerBit;

	CommandSender(SwipeHandler handler, int baudRate, int sampleRate, int channel, short defaultSignal,
			short otherSignal, boolean highSpeed) {
		this.handler = handler;
		this.channel = channel;
		this.defaultSignal = defaultSignal;
		this.otherSignal = otherSignal;
		this.samplesPerBit = sampleRate / (float) (highSpeed ? baudRate * 2 : baudRate);
		int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, min * 2, AudioTrack.MODE_STREAM);
	}

	/**
	 * Queues a command given as hex bytes (spaces allowed); CommandRunnable plays it.
	 */
	final void send(String command) {
		if (handler.isDebug()) {
			android.util.Log.d("CommandSender", "send => " + command);
		}
		pendingCommands.offer(command);
	}

	/**
	 * The interleaved stereo samples for one framed command.
	 */
	final short[] encode(String command) {
		String hex = command.replaceAll(" ", "");
		int n = hex.length() / 2;
		int[] frame = new int[n + 2];
		frame[0] = 0x02;
		int xor = 0;
		for (int i = 0; i < n; i++) {
			int b = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			frame[i + 1] = b;
			xor = i == 0 ? b : xor ^ b;
		}
		frame[n + 1] = xor;

		int bits = PREAMBLE_BITS + frame.length * 9 + TRAILER_BITS;
		int total = (int) Math.ceil(bits * samplesPerBit);
		short[] out = new short[total * 2];
		int offset = channel == com.symevan.utils.AudioUtils.CHANNEL_LEFT ? 0 : 1;
		boolean high = false;
		int bitIndex = 0;
		for (int i = 0; i < PREAMBLE_BITS; i++) {
			high = writeBit(out, offset, bitIndex++, false, high);
		}
		for (int b : frame) {
			high = writeBit(out, offset, bitIndex++, true, high);
			for (int i = 0; i < 8; i++) {
				high = writeBit(out, offset, bitIndex++, ((b >> i) & 1) == 1, high);
			}
		}
		for (int i = 0; i < TRAILER_BITS; i++) {
			high = writeBit(out, offset, bitIndex++, false, high);
		}
		return out;
	}

	private boolean writeBit(short[] out, int offset, int bitIndex, boolean one, boolean high) {
		int start = Math.round(bitIndex * samplesPerBit);
		int middle = Math.round((bitIndex + 0.5f) * samplesPerBit);
		int end = Math.min(Math.round((bitIndex + 1) * samplesPerBit), out.length / 2);
		high = !high;
		for (int i = start; i < end; i++) {
			if (one && i == middle) {
				high = !high;
			}
			out[i * 2 + offset] = high ? otherSignal : defaultSignal;
		}
		return high;
	}
}
