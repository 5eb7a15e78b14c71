/*
 * Stores bank card records in the BankAccount table of the database reached through
 * DatabaseManager, with rows grouped per phone number. A single instance is created on the first
 * getInstance call. Each method opens the writable or readable database, runs its statement with
 * bound arguments, and maps rows to BankAccount objects through getItem or objects to rows through
 * getContentValues. insertOne calls queryOne first and skips the write when a row with the same
 * phone, mainCard and relateCard exists. insertOne, queryOne, deleteAll, queryAll and queryRelate
 * catch any exception, print it, and return false, null or 0 instead of throwing.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.BankAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡
 */
public class BankAccountManager {

	public static final String TABLE = "BankAccount";
	private static BankAccountManager instance = null;
	private Context context;
	private DatabaseManager dbManager;
	private BankAccountManager(Context context) {
		this.context = context;
		dbManager = DatabaseManager.getInstance(context);
	}

	/**
	 * Columns are phone, name, mainCard, relateCard and bankName as TEXT, and cardType as INTEGER.
	 * IF NOT EXISTS leaves an existing table as it is when the statement runs again. There is no
	 * uniqueness constraint, so preventing duplicates rests on insertOne.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + DatabaseManager.create("phone", "TEXT") + "," + DatabaseManager.create("name", "TEXT") + ","
			+ DatabaseManager.create("mainCard", "TEXT") + "," + DatabaseManager.create("relateCard", "TEXT") + "," + DatabaseManager.create("bankName", "TEXT") + "," + DatabaseManager.create("cardType", "INTEGER") + ");";

	/**
	 * Synchronized lazy singleton: only the Context from the first call is kept. Later calls
	 * return the same instance and ignore their argument.
	 */
	public static synchronized BankAccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new BankAccountManager(context);
		}
		return instance;
	}

	/**
	 * Returns true when the row was inserted or a matching row already existed. Returns false when
	 * the database is not open, the insert reports -1, or an exception occurs.
	 */
	public boolean insertOne(BankAccount item) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase(); // 设置为可写数据库
			if (db.isOpen()) {
				// Only phone, mainCard and relateCard form the match. An item that differs just in
				// name, bankName or cardType is neither inserted nor updated, and the call still
				// returns true.
				if (queryOne(item) == null) {
					if (-1 == db.insert(TABLE, null, getContentValues(item))) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * All three key fields go through String.valueOf, so a null field becomes the text "null" and
	 * matches only rows stored with that text. The cursor is closed on a hit and on a
	 * miss.
	 */
	public BankAccount queryOne(BankAccount item) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getReadableDatabase(); // 设置为只读取数据库
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where " + "phone" + "=? and " + "mainCard" + "=? and " + "relateCard" + "=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(item.phone), String.valueOf(item.mainCard), String.valueOf(item.relateCard) });
				// If several rows share the key, only the first one the cursor yields is returned.
				if (cursor.moveToNext()) {
					BankAccount item1 = getItem(cursor);
					cursor.close();
					return item1;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes every card for the phone and returns the row count. 0 is returned both when nothing
	 * matched and when the database was closed or the delete failed.
	 */
	public int deleteAll(String phone) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getWritableDatabase();
			if (db.isOpen()) {
				return db.delete(TABLE, "phone" + "=?", new String[] { String.valueOf(phone) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns an empty list when the phone has no cards, and null only when the database is not
	 * open or the query throws, so callers must check for both.
	 */
	public List<BankAccount> queryAll(String phone) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getReadableDatabase(); // 设置为只读取数据库
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where " + "phone" + "=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
				List<BankAccount> customers = new ArrayList<BankAccount>();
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
	 * Matches on phone and mainCard only, so it returns every row stored under that main card, one
	 * per relateCard.
	 */
	public List<BankAccount> queryRelate(BankAccount item) {
		try {
			SQLiteDatabase db = (SQLiteDatabase) dbManager.getReadableDatabase(); // 设置为只读取数据库
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where " + "phone" + "=? and " + "mainCard" + "=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(item.phone), String.valueOf(item.mainCard) });
				List<BankAccount> customers = new ArrayList<BankAccount>();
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
	 * Reads the row the cursor currently points at. Columns are looked up by name, so select *
	 * works with any column order.
	 */
	private BankAccount getItem(Cursor cursor) {
		BankAccount item = new BankAccount();
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		item.name = cursor.getString(cursor.getColumnIndex("name"));
		item.mainCard = cursor.getString(cursor.getColumnIndex("mainCard"));
		item.relateCard = cursor.getString(cursor.getColumnIndex("relateCard"));
		item.cardType = cursor.getInt(cursor.getColumnIndex("cardType"));
		item.bankName = cursor.getString(cursor.getColumnIndex("bankName"));
		return item;
	}

	/**
	 * Puts all six columns; cardType goes in as an Integer to fit the INTEGER column.
	 */
	private ContentValues getContentValues(BankAccount item) {
		ContentValues values = new ContentValues();
		values.put("phone", item.phone);
		values.put("name", item.name);
		values.put("mainCard", item.mainCard);
		values.put("relateCard", item.relateCard);
		values.put("cardType", item.cardType);
		values.put("bankName", item.bankName);
		return values;
	}
}
