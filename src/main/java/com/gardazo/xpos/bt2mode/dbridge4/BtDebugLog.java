package com.gardazo.xpos.bt2mode.dbridge4;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Debug trace of the Bluetooth link, plus the two hooks the link reports through: DataListener
 * gets every chunk read from a device, MessageHandler gets the connection events.
 */
public final class BtDebugLog {
	private static final String TAG = "BtDebugLog";

	private BtDebugLog() {
	}

	/**
	 * Written only when debug logging is enabled for the tag
	 * ({@code adb shell setprop log.tag.BtDebugLog DEBUG}), so the link stays quiet by default.
	 */
	public static void log(String msg) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Called on the device's reader thread with the shared read buffer; the data is valid only
	 * until the call returns.
	 */
	public interface DataListener {
		void onDataReceived(RemoteDevice device, byte[] data, int length);
	}

	/**
	 * Receives the link events; msg.obj is the RemoteDevice and, for failures, the data bundle
	 * holds the reason under "exception".
	 */
	public abstract static class MessageHandler extends Handler {
		/** The socket is open and its reader thread runs. */
		public static final int CONNECTED = 1;
		/** The reader thread stopped: the link dropped or was closed. */
		public static final int CONNECTION_LOST = 2;
		/** The socket could not be opened. */
		public static final int CONNECT_FAILED = 4;
		/** A write to the socket failed. */
		public static final int WRITE_FAILED = 32;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public abstract void handleMessage(Message msg);
	}
}
