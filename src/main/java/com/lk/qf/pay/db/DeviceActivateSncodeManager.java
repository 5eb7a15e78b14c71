/*
 * Stores pairs of phone and device sncode in the DeviceActivateSncode table of the shared
 * database. A singleton manager keeps the DatabaseManager helper it gets at construction and runs
 * every read and write through it. The table has no key, so insertOne first calls queryOne to look
 * up the same phone and sncode, and it writes only when that pair is absent. Reads and deletes
 * filter by phone, and getItem and getContentValues map the two columns to and from the entity.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lk.qf.pay.db.entity.DeviceActivateSncode;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 设备激活数据库管理类
 * 
 */
public class DeviceActivateSncodeManager {
	// 表名
	public static final String TABLE = "DeviceActivateSncode";

	// 创建表SQL语句
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DeviceActivateSncodeManager.TABLE
			+ "("
			+ DatabaseManager.create("phone", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("sncode", DatabaseManager.TEXT) + ");";

	private DatabaseManager dbManager;
	private Context context;
	private static DeviceActivateSncodeManager instance = null;

	/**
	 * Only the first call creates the manager; the context passed later is ignored.
	 */
	public synchronized static DeviceActivateSncodeManager getInstance(
			Context context) {
		if (instance == null) {
			instance = new DeviceActivateSncodeManager(context);
		}
		return instance;
	}

	private DeviceActivateSncodeManager(Context context) {
		this.context = context;
		this.dbManager = DatabaseManager.getInstance(this.context);
	}

	/**
	 * 插入一条激活记录，已存在时不重复插入
	 * 
	 * @param order
	 * @return 插入成功或记录已存在时返回true
	 */
	public boolean insertOne(DeviceActivateSncode order) {

		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			Log.i("isopen", db.isOpen() + "");
			if (db.isOpen()) {
				// This lookup is what keeps each phone and sncode pair stored at most once; an
				// existing pair returns true without writing.
				if (queryOne(order) == null) {
					Log.i("isopen2",
							(queryOne(order) == null) + "");
					long rowId = db.insert(DeviceActivateSncodeManager.TABLE,
							null, getContentValues(order));
					Log.i("isopen3", rowId + "");
					// SQLiteDatabase.insert reports failure as -1.
					if (-1 == rowId) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the database is not open or an exception was logged.
		return false;
	}

	/**
	 * 删除数据
	 * 
	 * @param phone
	 * @return 删除的行数
	 */
	public int deleteAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				// String.valueOf turns a null phone into the text "null", so only rows whose phone
				// is literally "null" would be deleted.
				return db.delete(DeviceActivateSncodeManager.TABLE, "phone=?",
						new String[] { String.valueOf(phone) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public List<DeviceActivateSncode> queryAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				// Returns an empty list when nothing matches, but null when the database is not
				// open or the query fails.
				String sql = "select * from " + DeviceActivateSncodeManager.TABLE
						+ " where phone=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<DeviceActivateSncode> customers = new ArrayList<DeviceActivateSncode>();
				while (cursor.moveToNext()) {
					customers.add(getItem(cursor));
				}
				cursor.close();
				return customers;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过phone和sncode 查找特定记录
	 * 
	 * @param item
	 * @return 找到的记录，没有时返回null
	 */
	public DeviceActivateSncode queryOne(DeviceActivateSncode item) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			DeviceActivateSncode deviceActivateSncode;
			if (db.isOpen()) {
				final String sql = "select * from "
						+ DeviceActivateSncodeManager.TABLE
						+ " where phone=? and " + "sncode=?";
				// Both values are bound as parameters; a null field is bound as the text "null".
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(item.phone),
								String.valueOf(item.sncode) });
				// Only the first matching row is returned. When no row matches, the cursor is closed
				// and the method falls through to return null.
				if (cursor.moveToNext()) {
					deviceActivateSncode = getItem(cursor);
					cursor.close();
					return deviceActivateSncode;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Columns are found by name, so this depends on the "select *" queries returning phone and
	 * sncode.
	 */
	private DeviceActivateSncode getItem(Cursor cursor) {
		DeviceActivateSncode deviceActivateSncode = new DeviceActivateSncode();
		deviceActivateSncode.phone = cursor.getString(cursor.getColumnIndex("phone"));
		deviceActivateSncode.sncode = cursor.getString(cursor.getColumnIndex("sncode"));
		return deviceActivateSncode;
	}

	private ContentValues getContentValues(DeviceActivateSncode deviceActivateSncode) {
		ContentValues value = new ContentValues();
		value.put("phone", deviceActivateSncode.phone);
		value.put("sncode", deviceActivateSncode.sncode);
		return value;
	}
}
