package com.lk.qf.pay.tool;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志输出, LogLevel.NONE 时不输出
 */
public final class Logger {

	private static final String DEFAULT_TAG = "PAY";
	private static final Settings settings = new Settings();

	private Logger() {
	}

	public static Settings init() {
		return init(DEFAULT_TAG);
	}

	public static Settings init(String tag) {
		settings.tag = tag;
		return settings;
	}

	public static void d(String message) {
		d(settings.tag, message);
	}

	public static void d(String tag, String message) {
		if (settings.logLevel == LogLevel.FULL) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void i(String message) {
		i(settings.tag, message);
	}

	public static void i(String tag, String message) {
		if (settings.logLevel == LogLevel.FULL) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void e(String message) {
		e(settings.tag, message);
	}

	public static void e(String tag, String message) {
		if (settings.logLevel == LogLevel.FULL) {
			Log.e(tag, String.valueOf(message));
		}
	}

	public static void v(String message) {
		if (settings.logLevel == LogLevel.FULL) {
			Log.v(settings.tag, String.valueOf(message));
		}
	}

	public static void json(String json) {
		json(settings.tag, json);
	}

	public static void json(byte[] json) {
		json(settings.tag, json);
	}

	public static void json(String tag, byte[] json) {
		json(tag, json == null ? null : new String(json));
	}

	/** 缩进后输出 json, 不是 json 时原样输出 */
	public static void json(String tag, String json) {
		if (json == null) {
			d(tag, "Empty/Null json content");
			return;
		}
		String text = json.trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
		} catch (Exception e) {
			// 不是 json
		}
		d(tag, text);
	}

	public static class Settings {
		private String tag = DEFAULT_TAG;
		private LogLevel logLevel = LogLevel.FULL;
		private int methodCount = 2;
		private boolean showThreadInfo = true;

		public Settings setLogLevel(LogLevel logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Settings setMethodCount(int methodCount) {
			this.methodCount = methodCount;
			return this;
		}

		public Settings hideThreadInfo() {
			showThreadInfo = false;
			return this;
		}
	}
}
