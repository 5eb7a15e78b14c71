package com.symevan;

import android.util.Log;

import java.util.List;

/**
 * Reads the recorder until its running flag is cleared, then sets its stopped flag. Each
 * decoded frame goes to the handler as raw data; a reader frame (0x25, length, payload) also
 * marks the handler readable. The first frame after power-on is the reader's greeting and names
 * its version; later frames are answers to commands: they mark the handler writable and their
 * payload goes to onParseData.
 */
final class RecordRunnable implements Runnable {

	private static final String TAG = "RecordRunnable";

	private final DataRecorder recorder;

	RecordRunnable(DataRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public final void run() {
		short[] buffer = new short[recorder.bufferSize / 2];
		try {
			recorder.audioRecord.startRecording();
			recorder.ready = true;
			while (recorder.running) {
				int count = recorder.audioRecord.read(buffer, 0, buffer.length);
				if (count <= 0) {
					continue;
				}
				List<byte[]> frames = recorder.decoder.feed(buffer, count);
				for (byte[] frame : frames) {
					handle(frame);
				}
			}
			recorder.audioRecord.stop();
		} catch (Exception e) {
			Log.e(TAG, "recording failed", e);
			recorder.running = false;
		} finally {
			recorder.ready = false;
			recorder.stopped = true;
		}
	}

	private void handle(byte[] frame) {
		SwipeHandler handler = recorder.handler;
		handler.onReadData(recorder.encoder.encode(frame, 0, frame.length));
		if (frame.length < 2 || (frame[0] & 0xff) != 0x25) {
			return;
		}
		int len = frame[1] & 0xff;
		int start = 2;
		if (len == 0xff && frame.length > 2) {
			len = 255 + (frame[2] & 0xff);
			start = 3;
		}
		int end = Math.min(frame.length, start + len - 1);
		if (end < start) {
			return;
		}
		handler.setReadable(true);
		recorder.frames++;
		if (recorder.frames == 1) {
			if (handler.getReaderVersion() != null) {
				return;
			}
			StringBuilder name = new StringBuilder();
			for (int i = start; i < end; i++) {
				int c = frame[i] & 0xff;
				if (c >= 0x20 && c < 0x7f) {
					name.append((char) c);
				}
			}
			handler.setReaderVersion(name.toString());
			return;
		}
		handler.setWritable(true);
		handler.onParseData(recorder.encoder.encode(frame, start, end));
	}
}
