package com.symevan.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio channel constants and the stream volume handling for the audio-jack reader: the stream
 * runs at full volume while the reader is plugged in and gets its old volume back afterwards.
 */
public final class AudioUtils {

	public static final int CHANNEL_LEFT = 0;
	public static final int CHANNEL_RIGHT = 1;

	private static int savedVolume = -1;

	private AudioUtils() {
	}

	/**
	 * Remembers the music stream volume so it can be restored later.
	 */
	public static synchronized void init(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Saves the stream's volume (once) and sets it to its maximum.
	 */
	public static synchronized void prepareStream(Context context, int streamType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return;
		}
		int max = am.getStreamMaxVolume(streamType);
		int current = am.getStreamVolume(streamType);
		if (current != max) {
			savedVolume = current;
			am.setStreamVolume(streamType, max, 0);
		}
	}

	/**
	 * Sets the stream to its maximum again, for phones that lower it once playback starts.
	 */
	public static synchronized void adjustStream(Context context, int streamType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.setStreamVolume(streamType, am.getStreamMaxVolume(streamType), 0);
		}
	}

	/**
	 * Puts back the volume saved by init or prepareStream.
	 */
	public static synchronized void restoreStream(Context context, int streamType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null && savedVolume >= 0) {
			am.setStreamVolume(streamType, savedVolume, 0);
		}
	}

	/**
	 * Restores the music stream and forgets the saved volume.
	 */
	public static synchronized void release(Context context) {
		restoreStream(context, AudioManager.STREAM_MUSIC);
		savedVolume = -1;
	}
}
