/*
 * Stores parsed bank text-message records in a local SQLite table, one row per message code,
 * through the shared DatabaseManager. Callers get the singleton, then write with insertOne or
 * insertList. Both look up the message code with queryOne first, then either insert a new row or
 * overwrite the stored one with updateOne. getContentValues and getItem map the entity's fields to
 * and from the eleven TEXT columns, so both must stay in step with the CREATE statement. Reads
 * filter by phone and bank code together, while deleteAll clears every row regardless of phone.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.BankMessageParse;

import java.util.ArrayList;
import java.util.List;

public class BankMessageParseManager {
	public static final String TABLE = "BankMessageParse";
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
			+ DatabaseManager.create("MessageCode", "TEXT")// 短信ID
			+ "," + DatabaseManager.create("BankCode", "TEXT")// 银行代码
			+ "," + DatabaseManager.create("phone", "TEXT")// 手机号
			+ "," + DatabaseManager.create("Tail", "TEXT")// 银行尾号
			+ "," + DatabaseManager.create("BankName", "TEXT")// 银行名字
			+ "," + DatabaseManager.create("CardType", "TEXT") // 卡类型
			+ "," + DatabaseManager.create("Balance", "TEXT")// 余额
			+ "," + DatabaseManager.create("TranContent", "TEXT")// 交易内容
			+ "," + DatabaseManager.create("TranAmount", "TEXT")// 交易额
			+ "," + DatabaseManager.create("tradeTime", "TEXT")// 交易时间
			+ "," + DatabaseManager.create("tradeType", "TEXT")// 交易类型
			+ ");";
	private static BankMessageParseManager instance = null;
	private Context context;
	private DatabaseManager dbManager;

	private BankMessageParseManager(Context context) {
		this.context = context;
		this.dbManager = DatabaseManager.getInstance(context);
	}

	/**
	 * The first Context passed is the one kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static synchronized BankMessageParseManager getInstance(Context context) {
		if (instance == null) {
			instance = new BankMessageParseManager(context);
		}
		return instance;
	}

	/**
	 * Returns false at the first insert that reports -1, and rows written for earlier items stay
	 * because no transaction wraps the loop. A null list throws inside the try and also yields
	 * false. The result of updating a duplicate is not checked.
	 */
	public boolean insertList(List<BankMessageParse> lists) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				for (int i = 0; i < lists.size(); i++) {
					BankMessageParse temp = lists.get(i);
					if (queryOne(temp.MessageCode) == null) {
						if (-1 == db.insert(TABLE, null, getContentValues(temp))) {
							return false;
						}
					} else {  //  短信ID重复的话，就更新交易的信息
						updateOne(temp);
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

	/**
	 * Applies the same insert-or-update rule as insertList to one message. False means the insert
	 * failed, the database was not open, or an exception was caught.
	 */
	public boolean insertOne(BankMessageParse temp) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				if (queryOne(temp.MessageCode) == null) {
					if (-1 == db.insert(TABLE, null, getContentValues(temp))) {
						return false;
					}
				} else {  //  短信ID重复的话，就更新交易的信息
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

	// 删除
	public int deleteAll() {
		// Returns the number of rows removed, so 0 means either an empty table or a caught
		// failure.
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				int count = db.delete(TABLE, null, null);
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	// 查找所有银行对应的短信列表
	public List<BankMessageParse> queryAll(String phone,String bankCode) {
		// Returns an empty list when nothing matches, but null when the database is closed or the
		// query throws. Both arguments pass through String.valueOf, so a null phone becomes the
		// text "null" and matches only rows storing that text, never SQL NULL.
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where phone=? and BankCode=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone), String.valueOf(bankCode) });
				List<BankMessageParse> bankCustomers = new ArrayList<BankMessageParse>();
				BankMessageParse customer;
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

	// 查找
	public BankMessageParse queryOne(String messageCode) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + TABLE + " where MessageCode=?";
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(messageCode) });
				// Only the first matching row is read; further rows with the same message code are
				// ignored.
				if (cursor.moveToNext()) {
					BankMessageParse customer = getItem(cursor);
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

	// 修改
	public int updateOne(BankMessageParse customer) {
		// Rewrites every column of the rows whose MessageCode matches, and returns the
		// affected-row count, or -1 when the database is not open or an exception is caught.
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				int count = db.update(TABLE, getContentValues(customer), "MessageCode=?",
						new String[] { String.valueOf(customer.MessageCode) });
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return -1;
	}

	/**
	 * Reads columns by name, which works because the callers select every column; TranAmount fills
	 * tradeNum and TranContent fills tradeContent.
	 */
	private BankMessageParse getItem(Cursor cursor) {
		BankMessageParse item = new BankMessageParse();
		item.BankCode = cursor.getString(cursor.getColumnIndex("BankCode"));
		item.bankName = cursor.getString(cursor.getColumnIndex("BankName"));
		item.balance = cursor.getString(cursor.getColumnIndex("Balance"));
		item.tradeContent = cursor.getString(cursor.getColumnIndex("TranContent"));
		item.tradeNum = cursor.getString(cursor.getColumnIndex("TranAmount"));
		item.tradeTime = cursor.getString(cursor.getColumnIndex("tradeTime"));
		item.MessageCode = cursor.getString(cursor.getColumnIndex("MessageCode"));
		item.phone = cursor.getString(cursor.getColumnIndex("phone"));
		item.tail = cursor.getString(cursor.getColumnIndex("Tail"));
		item.cardtype = cursor.getString(cursor.getColumnIndex("CardType"));
		item.tradeType = cursor.getString(cursor.getColumnIndex("tradeType"));
		return item;
	}

	/**
	 * All eleven columns are put, so an update overwrites a stored value with NULL wherever the
	 * entity field is null.
	 */
	private ContentValues getContentValues(BankMessageParse customer) {
		ContentValues values = new ContentValues();
		values.put("BankCode", customer.BankCode);// 银行代码
		values.put("BankName", customer.bankName);// 银行名字
		values.put("Balance", customer.balance);// 余额
		values.put("TranContent", customer.tradeContent);// 交易内容
		values.put("TranAmount", customer.tradeNum);// 交易额
		values.put("tradeTime", customer.tradeTime);// 交易时间
		values.put("CardType", customer.cardtype);// 卡类型
		values.put("MessageCode", customer.MessageCode);// 短信code
		values.put("Tail", customer.tail);
		values.put("phone", customer.phone);
		values.put("tradeType", customer.tradeType);
		return values;
	}

}
