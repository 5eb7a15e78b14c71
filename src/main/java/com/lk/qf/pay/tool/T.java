package com.lk.qf.pay.tool;

import android.content.Context;
import android.widget.Toast;

import com.lk.qf.pay.golbal.MApplication;

/**
 * Toast 提示
 */
public class T {

	private T() {
	}

	public static void ss(String msg) {
		show(MApplication.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	public static void ss(int resId) {
		ss(MApplication.getInstance().getString(resId));
	}

	public static void ss(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void sl(String msg) {
		show(MApplication.getInstance(), msg, Toast.LENGTH_LONG);
	}

	public static void showCustomeShort(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	/** duration: 毫秒, 超过 2 秒按长提示 */
	public static void showCustomeOk(Context context, String msg, int duration) {
		show(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	private static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
