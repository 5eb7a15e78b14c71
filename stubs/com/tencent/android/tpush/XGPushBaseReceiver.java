// Stand-in for Tencent XG push (not served by any registry): the base of the app's push receiver.
// The XGPushManager stand-in sends its messages and operation results as broadcasts to the app's
// package; this turns each into the callback the receiver overrides.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** a pushed message (extra "kind": text) */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** the result of an operation or a notification event (extra "kind": register, unregister, settag, deletetag, showed, clicked) */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra("kind");
		int errorCode = intent.getIntExtra("errorCode", 0);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			if ("text".equals(kind)) {
				onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
						intent.getStringExtra("customContent")));
			}
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			if ("register".equals(kind)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token"), intent.getStringExtra("account")));
			} else if ("unregister".equals(kind)) {
				onUnregisterResult(context, errorCode);
			} else if ("settag".equals(kind)) {
				onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
			} else if ("deletetag".equals(kind)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
			} else if ("showed".equals(kind)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(intent.getLongExtra("msgId", 0), intent.getStringExtra("title"),
						intent.getStringExtra("content"), intent.getIntExtra("actionType", 0), intent.getStringExtra("activity")));
			} else if ("clicked".equals(kind)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("msgId", 0), intent.getLongExtra("actionType", 0),
						intent.getStringExtra("customContent")));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
