package com.symevan.spp;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the RFCOMM input stream on its own thread and cuts it into reader frames:
 * 0x25, a length byte L counting itself and the payload (0xff followed by a second byte X means
 * 255 + X), then the payload. Each payload goes to SppHandler.onParseData as lower-case hex
 * without spaces. Bytes outside a frame are dropped. When the stream ends the link is closed.
 */
final class SerialReader implements Runnable {

	private static final String TAG = "SerialReader";
	private static final int FRAME_START = 0x25;

	private final SppHandler handler;
	private final InputStream in;
	private volatile boolean running = false;
	private Thread thread;

	SerialReader(SppHandler handler, InputStream in) {
		this.handler = handler;
		this.in = in;
	}

	final void start() {
		running = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	final void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public final void run() {
		byte[] frame = null;
		int filled = 0;
		int state = 0; // 0: wait for 0x25, 1: length byte, 2: extended length byte, 3: payload
		try {
			while (running) {
				int b = in.read();
				if (b < 0) {
					break;
				}
				switch (state) {
				case 0:
					if (b == FRAME_START) {
						state = 1;
					} else if (handler.isDebug()) {
						Log.d(TAG, "skip byte " + Integer.toHexString(b));
					}
					break;
				case 1:
					if (b == 0xff) {
						state = 2;
					} else if (b <= 1) {
						// A length of 0 or 1 carries no payload.
						state = 0;
					} else {
						frame = new byte[b - 1];
						filled = 0;
						state = 3;
					}
					break;
				case 2:
					frame = new byte[255 + b - 1];
					filled = 0;
					state = 3;
					break;
				default:
					frame[filled++] = (byte) b;
					if (filled == frame.length) {
						String hex = StringUtils.convertBytesToHex(frame);
						if (handler.isDebug()) {
							Log.d(TAG, "recv <= " + hex);
						}
						state = 0;
						frame = null;
						handler.onParseData(hex);
					}
					break;
				}
			}
		} catch (IOException e) {
			if (running) {
				Log.e(TAG, "read failed", e);
			}
		}
		if (running) {
			running = false;
			handler.close();
		}
	}
}
