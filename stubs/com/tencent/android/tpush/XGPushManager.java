// Stand-in for Tencent XG push (not served by any registry). There is no push server here:
// registering hands back a device token made on this device, tags are kept in memory, and
// messages reach the app only through the receiver, as the real service delivers them: pushTextMessage
// and pushNotification stand for a message arriving from the push server.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

	/** Delivers a pushed text message to the app's receiver, as the SDK does when one arrives. */
	public static void pushTextMessage(Context context, String title, String content, String customContent) {
		context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra("kind", "text").putExtra("title", title).putExtra("content", content)
				.putExtra("customContent", customContent));
	}

	/** Shows a pushed notification and reports it shown to the app's receiver, as the SDK does. */
	public static void pushNotification(Context context, long msgId, String title, String content, String activity) {
		Notification notification = new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(content).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) msgId, notification);
		context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
				.putExtra("kind", "showed").putExtra("msgId", msgId).putExtra("title", title).putExtra("content", content)
				.putExtra("actionType", 1).putExtra("activity", activity));
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
