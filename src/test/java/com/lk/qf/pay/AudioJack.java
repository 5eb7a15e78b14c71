package com.lk.qf.pay;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.reader.AudioJackReader;

/**
 * The phone's headset jack with a stand-in audio reader in it, on Robolectric's audio: what the app's audio
 * tracks play (16-bit stereo) reaches the reader, and the app's recorder hears the reader's line, both at
 * real-time pace. Plugging and pulling the reader are the system's headset broadcasts. Use with
 * robolectric.properties (shadows=...).
 */
public final class AudioJack {

	private static volatile AudioJackReader plugged;

	private AudioJack() {
	}

	/** Plugs the reader into the jack: a headset with a microphone, as the system announces it. */
	public static void plugIn(AudioJackReader reader) {
		plugged = reader;
		ShadowAudioRecord.setSourceProvider(AudioJack::line);
		headset(1);
	}

	/** Pulls the reader out of the jack. */
	public static void pull() {
		AudioJackReader r = plugged;
		plugged = null;
		if (r != null) {
			r.unplug();
		}
		headset(0);
	}

	private static void headset(int state) {
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
		plug.putExtra("state", state);
		plug.putExtra("microphone", 1);
		plug.putExtra("name", "reader");
		RuntimeEnvironment.getApplication().sendBroadcast(plug);
	}

	/** the microphone line of one recorder: the reader's samples, or silence with nothing plugged */
	private static ShadowAudioRecord.AudioRecordSource line(AudioRecord record) {
		return new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				AudioJackReader r = plugged;
				if (r != null) {
					r.record(data, offset, size, record.getSampleRate());
				} else {
					java.util.Arrays.fill(data, offset, offset + size, (short) 0);
				}
				pace(size, record.getSampleRate());
				return size;
			}
		};
	}

	private static void pace(int frames, int sampleRate) {
		try {
			Thread.sleep(Math.max(1, frames * 1000L / Math.max(1, sampleRate)));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Audio tracks: 16-bit samples written to a stereo track go to the jack. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {

		@RealObject
		private AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			AudioJackReader r = plugged;
			int frames = track.getChannelCount() == 2 ? size / 2 : size;
			if (r != null && track.getChannelCount() == 2) {
				r.played(track, data, offset, frames, track.getSampleRate());
			}
			pace(frames, track.getSampleRate());
			return size;
		}

		@Implementation
		protected void native_stop() {
			AudioJackReader r = plugged;
			if (r != null) {
				r.stopped(track);
			}
		}
	}
}
