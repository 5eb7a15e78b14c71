/*
 * Loads the reader values from preferences when the object is constructed and writes them back in
 * save(). A missing key falls back to the first entry of the matching environment tester list, or
 * to 600 for the filter signal. The fields are package-private, so classes in this package change
 * them directly and must call save() to persist them.
 */
package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevan.env.EnvTesterFactory;

/**
 * Reader tuning values stored in the private "symevan" shared preferences.
 */
public final class ReaderSettings {
	
	SharedPreferences preferences = null;

	String            name                = null;
	
	int               powerFrequency      = 0;
	int               powerChannel        = 0;
	short             defaultCommandSignal = 0;
	short             otherCommandSignal   = 0;
	int               sampleRate          = 0;
	short             filterSignal        = 600;
	boolean           readable          = false;
	boolean           writable          = false;
	
	public ReaderSettings(Context context) {
		this.preferences        = context.getSharedPreferences("symevan", Context.MODE_PRIVATE);
		this.powerFrequency      = this.preferences.getInt("powerfrequency", EnvTesterFactory.getEnvTester().getPowerHertzs()[0]);
		this.powerChannel        = this.preferences.getInt("powerchannel", EnvTesterFactory.getEnvTester().getChannels()[0]);
		// Both command-signal defaults come from the first signal pair: index 0 for the default
		// command and index 1 for the other command.
		short[] signals = EnvTesterFactory.getEnvTester().getSignals()[0];
		// Short values are stored with putInt and cast back on load. A stored int outside
		// -32768..32767 is truncated, so 40000 loads as -25536.
		this.defaultCommandSignal = (short)this.preferences.getInt("defaultcommandsignal", signals[0]);
		this.otherCommandSignal   = (short)this.preferences.getInt("othercommandsignal",   signals[1]);
		// The sample rate is kept as a full int; the filter signal is cast to short.
		this.sampleRate          = this.preferences.getInt("samplerate",          EnvTesterFactory.getEnvTester().getSampleRates()[0]);
		this.filterSignal        = (short)this.preferences.getInt("filtersignal",        600);
		
		this.readable          = preferences.getBoolean("readable", false);
		this.writable          = preferences.getBoolean("writable", false);
	}

	public final void save() {
		SharedPreferences.Editor editor = this.preferences.edit();

		editor.putInt("powerfrequency", this.powerFrequency);
		editor.putInt("powerchannel",  this.powerChannel);
		editor.putInt("defaultcommandsignal",  this.defaultCommandSignal);
		editor.putInt("othercommandsignal",    this.otherCommandSignal);
		editor.putInt("samplerate",  this.sampleRate);
		editor.putInt("filtersignal", this.filterSignal);
		
		editor.putBoolean("readable", this.readable);
		editor.putBoolean("writable", this.writable);
		
		// commit() writes synchronously before returning, so save() blocks on the preference
		// write.
		editor.commit();
	}
}
