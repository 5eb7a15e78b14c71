package com.symevan.spp;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes framed commands (hex strings) to the RFCOMM output stream on its own thread, in the
 * order they were queued.
 */
final class SerialWriter implements Runnable {

	private static final String TAG = "SerialWriter";

	private final SppHandler handler;
	private final OutputStream out;
	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile boolean running = false;
	private Thread thread;

	SerialWriter(SppHandler handler, OutputStream out) {
		this.handler = handler;
		this.out = out;
	}

	final void start() {
		running = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	final void stop() {
		running = false;
		queue.clear();
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * Queues a hex command; spaces are ignored.
	 */
	final void send(String hex) {
		if (running && hex != null) {
			queue.offer(hex.replaceAll(" ", ""));
		}
	}

	@Override
	public final void run() {
		while (running) {
			String hex;
			try {
				hex = queue.poll(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			if (hex == null) {
				continue;
			}
			try {
				if (handler.isDebug()) {
					Log.d(TAG, "send => " + hex);
				}
				out.write(StringUtils.convertHexToBytes(hex));
				out.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				if (running) {
					running = false;
					handler.close();
				}
				break;
			}
		}
	}
}
