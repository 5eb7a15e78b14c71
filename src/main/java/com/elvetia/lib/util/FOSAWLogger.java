package com.elvetia.lib.util;

import android.util.Log;

/**
 * The SDK's log helper: every message goes to logcat under one tag. A null message (for example
 * a null exception message) is logged as "null" instead of making Log throw.
 */
public final class FOSAWLogger {
    private static final String TAG = "FOSAW";

    private FOSAWLogger() {
    }

    public static void logD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logI(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
