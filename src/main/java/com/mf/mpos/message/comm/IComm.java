package com.mf.mpos.message.comm;

import android.content.Context;

/**
 * A byte channel to the reader (Bluetooth RFCOMM, BLE or the audio jack). MessageComm drives it
 * by polling: available(), then recv() of what is there. None of the calls throw; a broken link
 * shows up as isConnected() turning false.
 */
public interface IComm {
	void init(Context context);

	void destory();

	boolean isConnected();

	/** Opens the link to the device at address, blocking until it is up or has failed. */
	boolean connect(String address);

	void disconnect();

	/** Bytes that can be read now without blocking. */
	int available();

	/** Reads up to len bytes into buf at offset; returns how many were read (0 when none). */
	int recv(byte[] buf, int offset, int len);

	/**
	 * Writes len bytes from buf at offset and returns len. A failed write still returns len (the
	 * caller loops until everything is taken) and leaves isConnected() false.
	 */
	int send(byte[] buf, int offset, int len);

	/** Drops whatever has been received and not read yet. */
	void clear();
}
