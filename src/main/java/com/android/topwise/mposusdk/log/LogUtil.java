package com.android.topwise.mposusdk.log;

import android.util.Log;

/**
 * Logging front for the SDK; every message goes to logcat under the caller's tag.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
