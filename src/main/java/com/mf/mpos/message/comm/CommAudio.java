package com.mf.mpos.message.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.pub.Controler;

/**
 * Audio-jack link to the reader: requests are played on the headset output, replies are taken
 * from the headset microphone by MfAudioRecord (the line code is described there). The link is
 * "connected" while a headset with a microphone is plugged in and connect() has been called; the
 * address is not used.
 */
public class CommAudio implements IComm {
	static final String TAG = CommAudio.class.getSimpleName();
	static final String ADDRESS = "audio";
	static final short AMPLITUDE = 30000;
	/** 1 bits sent before each request so the reader can lock on. */
	static final int PREAMBLE_BITS = 32;

	Context context;
	final MfAudioRecord recorder = new MfAudioRecord();
	volatile boolean plugged = false;
	volatile boolean connected = false;

	final BroadcastReceiver plugReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			boolean now = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
			boolean was = plugged;
			plugged = now;
			if (was && !now && connected) {
				connected = false;
				recorder.stop();
				if (Controler.listener != null) {
					Controler.listener.device_Plugout(ADDRESS);
				}
			} else if (!was && now && Controler.listener != null) {
				Controler.listener.device_Plugin(ADDRESS);
			}
		}
	};

	@Override
	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			// ACTION_HEADSET_PLUG is sticky, so the current state comes back at once.
			Intent sticky = this.context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			if (sticky != null) {
				plugged = sticky.getIntExtra("state", 0) == 1 && sticky.getIntExtra("microphone", 0) == 1;
			}
		} catch (Exception ex) {
			Log.w(TAG, "registerReceiver " + ex.getMessage());
		}
	}

	@Override
	public void destory() {
		disconnect();
		if (context != null) {
			try {
				context.unregisterReceiver(plugReceiver);
			} catch (Exception ex) {
				// not registered
			}
			context = null;
		}
	}

	@Override
	public boolean isConnected() {
		return connected && plugged;
	}

	@Override
	public boolean connect(String address) {
		if (!plugged) {
			return false;
		}
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				try {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				} catch (Exception ex) {
					Log.w(TAG, "setStreamVolume " + ex.getMessage());
				}
			}
		}
		connected = recorder.isRunning() || recorder.start();
		return connected;
	}

	@Override
	public void disconnect() {
		connected = false;
		recorder.stop();
	}

	@Override
	public int available() {
		return recorder.available();
	}

	@Override
	public int recv(byte[] buf, int offset, int len) {
		return recorder.read(buf, offset, len);
	}

	@Override
	public int send(byte[] buf, int offset, int len) {
		if (!isConnected()) {
			return len;
		}
		short[] pcm = modulate(buf, offset, len);
		AudioTrack track = null;
		try {
			int min = AudioTrack.getMinBufferSize(MfAudioRecord.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, MfAudioRecord.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(min, pcm.length * 2), AudioTrack.MODE_STATIC);
			track.write(pcm, 0, pcm.length);
			track.play();
			// wait until the whole request has been played
			long ms = pcm.length * 1000L / MfAudioRecord.SAMPLE_RATE + 50;
			Thread.sleep(ms);
			track.stop();
		} catch (Exception ex) {
			Log.w(TAG, "send " + ex.getMessage());
		} finally {
			if (track != null) {
				track.release();
			}
		}
		return len;
	}

	/** Biphase-mark samples for the preamble, every byte framed as start + 8 data + stop, and a tail. */
	static short[] modulate(byte[] buf, int offset, int len) {
		int bits = PREAMBLE_BITS + len * 10 + 4;
		short[] pcm = new short[bits * MfAudioRecord.CELL];
		int[] pos = { 0 };
		int[] lvl = { 1 };
		for (int i = 0; i < PREAMBLE_BITS; i++) {
			cell(pcm, pos, lvl, 1);
		}
		for (int i = 0; i < len; i++) {
			int b = buf[offset + i] & 0xFF;
			cell(pcm, pos, lvl, 0);
			for (int k = 0; k < 8; k++) {
				cell(pcm, pos, lvl, (b >> k) & 1);
			}
			cell(pcm, pos, lvl, 1);
		}
		for (int i = 0; i < 4; i++) {
			cell(pcm, pos, lvl, 1);
		}
		return pcm;
	}

	static void cell(short[] pcm, int[] pos, int[] lvl, int bit) {
		int half = MfAudioRecord.CELL / 2;
		lvl[0] = -lvl[0];
		for (int i = 0; i < MfAudioRecord.CELL; i++) {
			if (bit == 1 && i == half) {
				lvl[0] = -lvl[0];
			}
			pcm[pos[0]++] = (short) (lvl[0] * AMPLITUDE);
		}
	}

	@Override
	public void clear() {
		recorder.clear();
	}
}
