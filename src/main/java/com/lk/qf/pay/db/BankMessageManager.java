/*
 * Caches bank messages in the BankMessage table as messageCode, phone and message columns, with
 * messageCode as the key for upserts. The single instance reuses DatabaseManager. insertOne and
 * insertList look up each item with queryOne and either insert it or overwrite the existing row
 * through updateOne. Rows are mapped with getItem and getContentValues. The insert, query, update
 * and delete methods catch exceptions, print them and return a fallback value.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.BankMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡信息
 */
public class BankMessageManager {

	public static final String TABLE = "BankMessage";
	private static BankMessageManager instance = null;
	private Context context;
	private DatabaseManager dbManager;
	private BankMessageManager(Context context) {
		this.context = context;
		dbManager = DatabaseManager.getInstance(context);
	}

	/**
	 * Three TEXT columns with no key constraint. messageCode stays unique only because the insert
	 * methods check queryOne first.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + DatabaseManager.create("messageCode", "TEXT") + "," + DatabaseManager.create("phone", "TEXT") + "," + DatabaseManager.create("message", "TEXT") + ");";
	public static synchronized BankMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new BankMessageManager(context);
		}
		return instance;
	}
	
	/**
	 * Processes items in list order with no transaction: the first insert returning -1 ends the
	 * call with false, while earlier rows stay written. A null list throws inside the try and
	 * yields false; an empty list yields true.
	 */
	public boolean insertList(List<BankMessage> lists){
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase(); // 设置为可写数据库
			if (db.isOpen()) {
				for(int i = 0; i < lists.size(); i ++){
					BankMessage item = lists.get(i);
					if (queryOne(item.messageCode) == null) {
						if (-1 == db.insert(TABLE, null, getContentValues(item))) {
							return false;
						}
					}else{
						// The update's result is not checked, so a failed update still lets the
						// call return true.
						updateOne(item);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean insertOne(BankMessage item) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase(); // 设置为可写数据库
			if (db.isOpen()) {
				if (queryOne(item.messageCode) == null) {
					if (-1 == db.insert(TABLE, null, getContentValues(item))) {
						return false;
					}
				}else{
					// As in insertList, the update count is ignored and true follows.
					updateOne(item);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Clears the whole table for every phone. Returns the number of rows removed, or 0 on failure.
	 */
	public int deleteAll() {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase();
			if (db.isOpen()) {
				return db.delete(TABLE, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns every row whose phone matches, an empty list when none do, and null when the
	 * database is closed or the query throws.
	 */
	public List<BankMessage> queryAll(String phone, String bankCode) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getReadableDatabase(); // 设置为只读取数据库
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where " + "phone" + "=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
				List<BankMessage> customers = new ArrayList<BankMessage>();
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
	 * Returns the first row for the code, or null. The cursor is closed whether or not a row is found.
	 */
	public BankMessage queryOne(String messageCode) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getReadableDatabase(); // 设置为只读取数据库
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where " + "messageCode" + "=?";
				// String.valueOf turns a null code into the text "null", so it matches only a row
				// stored with that text.
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(messageCode) });
				if (cursor.moveToNext()) {
					BankMessage item = getItem(cursor);
					cursor.close();
					return item;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Overwrites messageCode, message and phone on every row with the same messageCode and returns
	 * how many rows changed. -1 means the database was closed or an error occurred, which is
	 * distinct from 0 for no matching row.
	 */
	public int updateOne(BankMessage customer) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase();
			if (db.isOpen()) {
				return db.update(TABLE, getContentValues(customer), "messageCode" + "=?", new String[] { String.valueOf(customer.messageCode) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	
	/**
	 * The cursor must already be positioned on a row; columns are read by name.
	 */
	private BankMessage getItem(Cursor cursor) {
		BankMessage item = new BankMessage();
		item.messageCode = cursor.getString(cursor.getColumnIndex("messageCode"));
		item.message = cursor.getString(cursor.getColumnIndex("message"));
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		return item;
	}

	private ContentValues getContentValues(BankMessage item) {
		ContentValues values = new ContentValues();
		values.put("messageCode", item.messageCode);
		values.put("message", item.message);
		values.put("phone", item.phone);
		return values;
	}
}
