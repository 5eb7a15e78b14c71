package com.symevan;

import com.symevan.spp.SppHandler;

/**
 * Started by SppHandler.connect once the socket's reader and writer threads run: gives them a
 * moment to start and then reports the link as connected, which reaches the SPP listeners.
 * A lost link is reported by the reader thread when the stream ends.
 */
public final class ConnectionWatcher implements Runnable {

	private static final long SETTLE_MS = 200;

	private final SppHandler handler;

	public ConnectionWatcher(SppHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(SETTLE_MS);
		} catch (InterruptedException e) {
			return;
		}
		handler.onConnected();
	}
}
