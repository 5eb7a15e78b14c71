/*
 * Receives callbacks from the Tencent XG push SDK. Shown notifications are recorded through
 * NotificationService and announced with a fixed broadcast intent. Registration, tag,
 * unregistration and click results are only logged or toasted. onTextMessage parses a pushed JSON
 * payload: guest notices become a plain system notification, while types GG, HYZX and ZXHD are
 * stored by paixu through NofityInfoManager and then shown as a notification that opens
 * InfoDetailNoticeActivity. The fields nm, item and nofityInfoManager carry state between
 * onTextMessage and paixu, so paixu depends on onTextMessage having assigned nofityInfoManager
 * first.
 */
package com.lk.qf.pay.tool.xg;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.InfoDetailNoticeActivity;
import com.lk.qf.pay.activity.RemindDetailActivity;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.db.NofityInfoManager;
import com.lk.qf.pay.golbal.MApplication;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";
	/**
	 * Broadcast after each shown notification is saved; the same instance is reused for every
	 * send.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	NotificationManager nm;
	/**
	 * Holds the last stored message. onTextMessage sets it for the GG, HYZX and ZXHD types and
	 * puts it into the notification intent. Any other non-guest type puts in whatever an earlier
	 * call left here, or null.
	 */
	NotityInfo item;

	private void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		Log.d(LogTag, "onNotifactionShowedResult");
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		// Copies the SDK result into an XGNotification stamped with the current local time,
		// persists it, and then signals listeners with the shared intent.
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setNotificationActionType(notifiShowedRlt
				.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		notific.setUpdate_time(formatter.format(Calendar.getInstance().getTime()));
		NotificationService.getInstance(context).save(notific);
		context.sendBroadcast(intent);
	}

	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Error code 0 means success; any other code is appended to the logged text. The tag
		// callbacks below follow the same rule.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 设置标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 删除标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only action types 0 and 2 set the logged text, and any other type leaves it empty. The
		// toast that follows is shown for every click, whatever the type.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除啦。。。。
			// APP自己处理通知被清除后的相关动作
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		Toast.makeText(context, "广播接收到通知被点击:" + message.toString(),
				Toast.LENGTH_SHORT).show();
		// Custom content is parsed as a JSON object, and only its "key" entry is read and logged.
		// A parse error is printed and otherwise ignored.
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		
	}

	// 注册
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only errorCode 0 counts as success.
		if (errorCode == 0) {
			text = message + "注册成功";

			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取自定义key-value
		Log.d(LogTag, "收到消息:" + message.toString());
		Log.i("notity", "收到消息:" + message.toString());
		String msg = "收到消息:" + message.toString();
	
		// The payload is read as JSON with a "data" object. Each field keeps its default of 0 or
		// empty when its key is absent or null.
		String content = message.getContent();
		int MessageId = 0;
		String MessageTitle = "";
		String MessageSummary = "";
		String MessageType = "";
		String MessageContent = "";
		String MessageLogo = "";
		
		// Must be assigned before paixu runs, because paixu reads this field.
		nofityInfoManager = NofityInfoManager.getInstance(context);
		if (content != null) {
			// 消息的内容
			int n = content.length();
			// Any exception from parsing, storage or notification is caught below and only
			// printed, so a malformed payload produces no notification.
			try {
				if (n != 0) {
					JSONObject obj = new JSONObject(content);

					// 获取推送过来的json对象
					if (!obj.isNull("data")) {
						// 获取键为“data”的值
						JSONObject personObject = obj.getJSONObject("data");
						if (!personObject.isNull("MessageId")) {
							MessageId = personObject.getInt("MessageId");
							Log.d(LogTag, "MessageId:" + MessageId);
						}
						
						if (!personObject.isNull("MessageTitle")) {
							MessageTitle = personObject.getString("MessageTitle");
							Log.d(LogTag, "MessageTitle:" + MessageTitle);
						}
						
						if ( !personObject.isNull("MessageSummary") ) {
							MessageSummary = personObject.getString("MessageSummary");
							Log.d(LogTag, "MessageSummary:" + MessageSummary );
						}
						
						if ( !personObject.isNull("DataType") ) {
							MessageType = personObject.getString("DataType");
							Log.d(LogTag, "MessageType:" + MessageType);
						}
						
						if ( !personObject.isNull("Message") ) {
							MessageContent = personObject.getString("Message");
							Log.d(LogTag, "MessageContent:" + MessageContent);
						}
						
						if ( !personObject.isNull("MessageLogo") ) {
							MessageLogo = personObject.getString("MessageLogo");
							Log.d(LogTag, "MessageLogo:" + MessageLogo);
						}
						
						// The current user's account is stored with each saved message so that
						// queries can be filtered by account.
						String phone = MApplication.getInstance().getUser_2().uAccount;
						//判断是游客公告信息,还是普通公告或资讯活动信息。若为游客公告则只用一个简单的notification提示，否则先保存再提示
						if ( TextUtils.isEmpty(MessageType) || MessageType.equals("GUEST") ) {
							if ( !TextUtils.isEmpty(MessageTitle) && ! TextUtils.isEmpty(MessageSummary) && MessageType.equals("GUEST")) {
								nm = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								Notification notification = new Notification(
										R.drawable.elink_icon, MessageTitle,
										System.currentTimeMillis());
								notification.defaults = Notification.DEFAULT_SOUND
										| Notification.DEFAULT_VIBRATE;
								// MessageId serves as both the PendingIntent request code and the
								// notification id, so guest notices with different ids stay
								// separate. FLAG_CANCEL_CURRENT replaces any earlier pending
								// intent with the same code, so its extras are current.
								Intent intent23 = new Intent(context,
										RemindDetailActivity.class).putExtra(
										"title", MessageTitle)
										.putExtra("content", MessageSummary)
										.putExtra("id", String.valueOf(MessageId));
								PendingIntent pt;
								try {
									pt = PendingIntent.getActivity(context,
											MessageId, intent23,
											PendingIntent.FLAG_CANCEL_CURRENT);
								} catch (NumberFormatException e) {
									e.printStackTrace();
									pt = PendingIntent.getActivity(context, 0, intent23,
											PendingIntent.FLAG_CANCEL_CURRENT);
								}
								notification.setLatestEventInfo(context, MessageTitle,
										MessageSummary, pt);
								nm.notify(MessageId, notification);
							}
						} else {
							// Formatted as yyyy-MM-dd HH:mm:ss, the layout paixu relies on when it
							// cuts out the hour and minute by position.
							SimpleDateFormat formatter23 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date curDate23 = new Date(System.currentTimeMillis());
							String time23 = formatter23.format(curDate23);
							// Only these three types are stored. GG and the HYZX/ZXHD types use
							// different NotityInfo constructors, and the latter pass MessageLogo.
							if (MessageType.equals("GG")) {
								item = new NotityInfo(MessageTitle, MessageSummary,
										time23, 2, 1, MessageContent, phone, 1, MessageType);
								paixu(item);
							} else if (MessageType.equals("HYZX")
									|| MessageType.equals("ZXHD")) {
								item = new NotityInfo(MessageTitle,
										MessageSummary, time23, MessageLogo, 1,
										MessageContent, phone, 1, MessageType);
								paixu(item);
							}
							nm = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notification = new Notification(
									R.drawable.elink_icon, MessageTitle,
									System.currentTimeMillis());
							notification.defaults = Notification.DEFAULT_SOUND
									| Notification.DEFAULT_VIBRATE;
							Intent intent = new Intent(context,
									InfoDetailNoticeActivity.class).putExtra(
									"data", item).putExtra("type", "notify").putExtra("from", "messagereceiver");
							// Request code and notification id are fixed at 1 here, so each new
							// stored message replaces the previous one in the status bar and its
							// pending intent carries the latest item.
							PendingIntent pt;
							try {
								pt = PendingIntent.getActivity(context, 1, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								pt = PendingIntent.getActivity(context, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
							}
							notification.setLatestEventInfo(context, MessageTitle,
									MessageSummary, pt);
							nm.notify(1, notification);
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inserts item into the current user's stored list after checking the last entry that queryAll
	 * returns. Times follow yyyy-MM-dd HH:mm:ss, so characters 11–12 hold the hour and 14–15 the
	 * minute, and the date is not compared. When both match, as with 09:41:05 and 09:41:50, the
	 * earlier entry is updated to display flag 2 and the new one gets 1; otherwise only the new
	 * one is flagged 1.
	 */
	public void paixu(NotityInfo item) {
		if (nofityInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount).size() > 0) {
			NotityInfo item1 = (NotityInfo) nofityInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount)
					.get(nofityInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount).size() - 1);
			String time1 = item1.getTime();
			String minute1 = time1.substring(14, 16);
			String hours1 = time1.substring(11, 13);

			String time2 = item.getTime();
			String minute2 = time2.substring(14, 16);
			String hours2 = time2.substring(11, 13);
			// 同一分钟内有几条信息时只显示一个时间
			Log.i("notity", "hours" + hours1 + "hours2" + hours2 + "minute2"
					+ minute2 + "minute" + minute1);
			if (hours2.equals(hours1) && minute2.equals(minute1)) {
				item1.setIsdisplaytime(2);
				nofityInfoManager.updateOne(item1);
				item.setIsdisplaytime(1);
			} else {
				item.setIsdisplaytime(1);
			}
			nofityInfoManager.insertOne(item);

		} else {
			item.setIsdisplaytime(1);
			nofityInfoManager.insertOne(item);
		}
	}
	public void sendReceipt(String msgId) {
	}

	/**
	 * Assigned in onTextMessage from NofityInfoManager.getInstance and read by paixu; it stays
	 * null until the first text message arrives.
	 */
	private NofityInfoManager nofityInfoManager;

}
