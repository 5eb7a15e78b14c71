/*
 * Keeps a per-phone history of vehicle entries (province, city, plate and frame number) in a
 * SQLite table through the shared DatabaseManager. insertOne asks queryOne for a row with the same
 * phone and carNum, and inserts only when none is found. queryAll lists a phone's entries and
 * deleteAll(phone) clears them, while getItem and getContentValues map the five TEXT columns to
 * and from CarHistory.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.CarHistory;

import java.util.ArrayList;
import java.util.List;

public class CarHistoryManager {
	public static final String TABLE = "CarHistory";
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("phone", "TEXT")// 手机号
			+ ","+ DatabaseManager.create("province", "TEXT")// 省
			+ ","+ DatabaseManager.create("city", "TEXT")// 城市
			+ "," + DatabaseManager.create("carNum", "TEXT")// 车牌号
			+ "," + DatabaseManager.create("frame", "TEXT")//车架号
			+ ");";
	private static CarHistoryManager instance = null;
	private Context context;
	private DatabaseManager dbManager;

	private CarHistoryManager(Context context) {
		this.context = context;
		this.dbManager = DatabaseManager.getInstance(context);
	}

	public static synchronized CarHistoryManager getInstance(Context context) {
		if (instance == null) {
			instance = new CarHistoryManager(context);
		}
		return instance;
	}

	/**
	 * An existing phone and carNum pair is left untouched, so a new province, city or frame is not
	 * saved, yet the call still returns true.
	 */
	public boolean insertOne(CarHistory temp) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				if (queryOne(temp) == null) {
					if (-1 == db.insert(TABLE, null, getContentValues(temp))) {
						return false;
					}
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 查找
	public CarHistory queryOne(CarHistory item) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where phone=? and carNum=?";
				// String.valueOf turns a null phone or carNum into the text "null", so a lookup
				// with null fields matches only rows holding that text.
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(item.phone), String.valueOf(item.carNum) });
				if (cursor.moveToNext()) {
					CarHistory customer = getItem(cursor);
					cursor.close();
					return customer;
				}
				cursor.close();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Removes only the given phone's rows and returns their count; 0 covers both no rows and a
	 * caught failure.
	 */
	public int deleteAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				int count = db.delete(TABLE, "phone=?", new String[] { String.valueOf(phone) });
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	// 查找该手机号的所有车辆记录
	public List<CarHistory> queryAll(String phone) {
		// Returns an empty list when the phone has no entries, and null when the database is
		// closed or an exception is caught.
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where phone=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
				List<CarHistory> bankCustomers = new ArrayList<>();
				CarHistory customer;
				while (cursor.moveToNext()) {
					customer = getItem(cursor);
					bankCustomers.add(customer);
				}
				cursor.close();
				return bankCustomers;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Column names must match the CREATE statement, because a mismatch makes getColumnIndex return
	 * -1 and getString then throws.
	 */
	private CarHistory getItem(Cursor cursor) {
		CarHistory item = new CarHistory();
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		item.province = cursor.getString(cursor.getColumnIndex("province"));
		item.city = cursor.getString(cursor.getColumnIndex("city"));
		item.carNum = cursor.getString(cursor.getColumnIndex("carNum"));
		item.frame = cursor.getString(cursor.getColumnIndex("frame"));
		return item;
	}

	private ContentValues getContentValues(CarHistory customer) {
		ContentValues values = new ContentValues();
		values.put("phone", customer.phone);
		values.put("province", customer.province);
		values.put("city", customer.city);
		values.put("carNum", customer.carNum);
		values.put("frame", customer.frame);
		return values;
	}

}
