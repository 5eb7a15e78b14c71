package com.lk.qf.pay.tool.xg;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.DatabaseManager;

/**
 * 已展示的推送通知, 存在应用数据库 (DatabaseManager) 的 XGNotification 表
 */
public class NotificationService {
	public final static String TABLE = "XGNotification";
	public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("id", "INTEGER PRIMARY KEY AUTOINCREMENT") + ","
			+ DatabaseManager.create("msg_id", "INTEGER") + ","
			+ DatabaseManager.create("title", "TEXT") + ","
			+ DatabaseManager.create("content", "TEXT") + ","
			+ DatabaseManager.create("activity", "TEXT") + ","
			+ DatabaseManager.create("notificationActionType", "INTEGER") + ","
			+ DatabaseManager.create("update_time", "TEXT") + ");";

	private static NotificationService instance;
	private final DatabaseManager dbManager;

	private NotificationService(Context context) {
		dbManager = DatabaseManager.getInstance(context);
	}

	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationService(context);
		}
		return instance;
	}

	/** 保存一条通知, 返回新行的 id, 失败时 -1 */
	public long save(XGNotification notification) {
		try {
			SQLiteDatabase database = dbManager.getWritableDatabase();
			// 表不在 DatabaseManager.onCreate 中建立, 用到时建立
			database.execSQL(CREATE);
			ContentValues values = new ContentValues();
			values.put("msg_id", notification.getMsg_id());
			values.put("title", notification.getTitle());
			values.put("content", notification.getContent());
			values.put("activity", notification.getActivity());
			values.put("notificationActionType", notification.getNotificationActionType());
			values.put("update_time", notification.getUpdate_time());
			return database.insert(TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
