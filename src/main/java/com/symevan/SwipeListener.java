package com.symevan;

/**
 * Events from an audio-jack or USB reader handler.
 */
public interface SwipeListener {

	void onConnected(SwipeEvent event);

	void onDisconnected(SwipeEvent event);

	void onStarted(SwipeEvent event);

	void onStopped(SwipeEvent event);

	void onReadData(SwipeEvent event);

	void onParseData(SwipeEvent event);

	void onICDetected(SwipeEvent event);
}
