// Stand-in for Tencent XG push (not served by any registry). There is no push server here:
// registering hands back a device token made on this device, tags are kept in memory, and
// messages reach the app only through the receiver, as the real service delivers them.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	static String account;
	static String token;
	static final Set<String> tags = new HashSet<String>();

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		XGPushManager.account = account;
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		callback.onSuccess(token, 0);
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
