package com.symevan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The power tone for the audio-jack reader: a full-scale sine at the power frequency on one
 * stereo channel (the other stays silent), played by PowerRunnable while running is set.
 */
final class PowerGenerator {

	volatile boolean running = false;
	volatile boolean stopped = true;
	AudioTrack audioTrack;

	/** One block of interleaved stereo samples, a whole number of sine periods where possible. */
	final short[] buffer;

	PowerGenerator(int frequency, int sampleRate, int channel) {
		int frames = sampleRate / 10; // 100 ms per block
		int cycles = Math.max(1, Math.round(frames * (float) frequency / sampleRate));
		frames = Math.round(cycles * (float) sampleRate / frequency);
		buffer = new short[frames * 2];
		int offset = channel == com.symevan.utils.AudioUtils.CHANNEL_LEFT ? 0 : 1;
		for (int i = 0; i < frames; i++) {
			double phase = 2 * Math.PI * frequency * i / sampleRate;
			buffer[i * 2 + offset] = (short) (Math.sin(phase) * Short.MAX_VALUE);
		}
		int min = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, buffer.length * 2), AudioTrack.MODE_STREAM);
	}
}
