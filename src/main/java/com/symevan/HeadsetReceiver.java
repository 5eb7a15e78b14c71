package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Watches the headset jack for the audio reader: a plugged headset with a microphone counts as
 * the reader being connected; unplugging it, or audio becoming noisy (output leaving the jack),
 * as disconnected.
 */
final class HeadsetReceiver extends BroadcastReceiver {

	private final SwipeHandler handler;

	HeadsetReceiver(SwipeHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			int state = intent.getIntExtra("state", 0);
			int microphone = intent.getIntExtra("microphone", 0);
			if (state == 1 && microphone == 1) {
				handler.onConnected();
			} else if (state == 0) {
				handler.onDisconnected();
			}
		} else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			handler.onDisconnected();
		}
	}
}
