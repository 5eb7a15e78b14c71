package com.symevan.utils;

import android.os.Build;

/**
 * The phone's make, model and Android level, used to pick audio parameters.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
