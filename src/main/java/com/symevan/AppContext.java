package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.symevan.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * Keeps the audio environment that worked for this phone model (power tone, channel, command
 * signals, sample rate), so a later SwipeHandler.test() can try it first. The record is a JSON
 * object in the "symevan_env" preferences, in the form EnvPojo reads.
 */
public class AppContext {

	private static final String TAG = "AppContext";
	private static final String PREFS = "symevan_env";
	private static final String KEY_ENV = "env";

	private final SharedPreferences preferences;
	private final SwipeHandler handler;

	public AppContext(Context context, SwipeHandler handler) {
		this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.handler = handler;
	}

	/**
	 * @return the stored environment as JSON, or null when none was committed
	 */
	public String downloadServer() {
		return preferences.getString(KEY_ENV, null);
	}

	/**
	 * Stores the handler's current environment for this model.
	 *
	 * @param result the outcome of the test that found it (1 = passed)
	 */
	public void commitServer(int result) {
		try {
			JSONObject json = new JSONObject();
			json.put("manufacturer", DeviceUtils.getManufacturer());
			json.put("model", DeviceUtils.getModel());
			json.put("powerFreq", handler.getPowerFrequency());
			json.put("channel", handler.getPowerChannel());
			json.put("defaultSignal", handler.getDefaultCommandSignal());
			json.put("otherSignal", handler.getOtherCommandSignal());
			json.put("sampleRate", handler.getSampleRate());
			json.put("result", result);
			preferences.edit().putString(KEY_ENV, json.toString()).commit();
		} catch (Exception e) {
			Log.e(TAG, "commit environment failed", e);
		}
	}
}
