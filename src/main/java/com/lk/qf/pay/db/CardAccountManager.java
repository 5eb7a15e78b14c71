/*
 * Remembers the account holder name for each bank card number, per phone, in a SQLite table
 * reached through the shared DatabaseManager. The pair of phone and cardNum acts as the key.
 * insertOne asks queryOne whether that pair exists, then either inserts a row or calls updateOne,
 * whose WHERE clause uses the same pair, so the stored name is refreshed in place. queryAll lists
 * a phone's cards and deleteAll(phone) removes them.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.CardAccount;

import java.util.ArrayList;
import java.util.List;

public class CardAccountManager {
	public static final String TABLE = "CardAccount";
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("phone", "TEXT")// 手机号
			+"," + DatabaseManager.create("cardNum", "TEXT")//卡号
			+ "," + DatabaseManager.create("accountName", "TEXT")// 户名
			+ ");";
	private static CardAccountManager instance = null;
	private Context context;
	private DatabaseManager dbManager;

	private CardAccountManager(Context context) {
		this.context = context;
		this.dbManager = DatabaseManager.getInstance(context);
	}

	public static synchronized CardAccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new CardAccountManager(context);
		}
		return instance;
	}

	/**
	 * Returns true after an update attempt whatever its count. It returns false only when the
	 * insert fails, the database is not open, or an exception is caught.
	 */
	public boolean insertOne(CardAccount temp) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				if (queryOne(temp) == null) {
					if (-1 == db.insert(TABLE, null, getContentValues(temp))) {
						return false;
					}
				} else {  //  已存在的话，就更新账户的信息
					updateOne(temp);
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Matches on phone and cardNum and writes them back with the same values, so only accountName
	 * actually changes. Returns the row count, or -1 on a closed database or caught exception.
	 */
	public int updateOne(CardAccount customer) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				int count = db.update(TABLE, getContentValues(customer), "phone=? and cardNum=?",
						new String[] { String.valueOf(customer.phone), String.valueOf(customer.cardNum) });
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	// 查找
	public CardAccount queryOne(CardAccount item) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where phone=? and cardNum=?";
				// Both keys pass through String.valueOf, so null fields are compared as the text
				// "null".
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(item.phone), String.valueOf(item.cardNum) });
				if (cursor.moveToNext()) {
					CardAccount customer = getItem(cursor);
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

	// 删除
	public int deleteAll(String phone) {
		// Only rows for this phone are deleted; 0 is returned both when none exist and after a
		// failure.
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

	// 查找该手机号的所有卡账户
	public List<CardAccount> queryAll(String phone) {
		// An empty list means the phone has no cards; null means the database was not open or the
		// query threw.
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where phone=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
				List<CardAccount> bankCustomers = new ArrayList<CardAccount>();
				CardAccount customer;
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


	private CardAccount getItem(Cursor cursor) {
		CardAccount item = new CardAccount();
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		item.cardNum = cursor.getString(cursor.getColumnIndex("cardNum"));
		item.accountName = cursor.getString(cursor.getColumnIndex("accountName"));
		return item;
	}

	private ContentValues getContentValues(CardAccount customer) {
		ContentValues values = new ContentValues();
		values.put("phone", customer.phone);
		values.put("accountName", customer.accountName);
		values.put("cardNum", customer.cardNum);
		return values;
	}

}
