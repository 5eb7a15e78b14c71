/*
 * Opens one shared SQLite database file named elink.db inside the directory Constant.dbPath, at
 * schema version 8. Each table manager gets this single helper through getInstance. On first
 * creation, onCreate runs every table manager's CREATE statement. On any version change, onUpgrade
 * rebuilds a fixed set of tables. closeDB closes the connection and clears the singleton, so the
 * next getInstance call builds a new helper.
 */
package com.lk.qf.pay.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lk.qf.pay.golbal.Constant;

import java.io.File;

/**
 * 数据库管理 核心
 * 
 */
public class DatabaseManager extends SQLiteOpenHelper {
	/** 常用字段类型 text */
	public static final String TEXT = "TEXT";
	/** 常用字段类型 long */
	public static final String LONG = "LONG";
	/** 常用字段类型 integer */
	public static final String INTEGER = "INTEGER";
	/** 数据 名字 */
	private static final String DBNAME = "elink.db";
	/** 数据库 版本 */
	private static final int DBVERSION = 8;

	/**
	 * Holds the context from the first getInstance call, which lasts as long as the singleton.
	 */
	public Context context;

	/** 整个运用的唯一实体 */
	private static DatabaseManager instance;

	/**
	 * 创建字段
	 * 
	 * @param columnname
	 *            字段名字
	 * @param type
	 *            字段类型
	 * @return 字段定义片段
	 */
	public static String create(String columnname, String type) {
		// Pads both sides with spaces so fragments can be joined with commas, e.g. create("phone",
		// TEXT) gives " phone TEXT ".
		return " " + columnname + " " + type + " ";
	}

	/**
	 * 单例模式 同步化访问
	 * 
	 * @return 唯一实例
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		// 数据库目录在外部存储上, 打开前须存在
		new File(Constant.dbPath).mkdirs();
		// Only the first call builds the path and the helper; later calls get that same object
		// even if they pass another context.
		if (instance == null) {
			StringBuffer sb = new StringBuffer("");
			sb.append(Constant.dbPath);
			sb.append(DBNAME);
			// The path is stored before the constructor runs because the super call reads it; no
			// separator is inserted, so a dbPath such as "/x/db/" yields "/x/db/elink.db".
			path = sb.toString();
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public static String path;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private DatabaseManager(Context context) {
		super(context, path, null, DBVERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(OrderManager.CREATE);
		db.execSQL(SJCZPhoneManager.CREATE);
		db.execSQL(WZJFOrderManager.CREATE);
		db.execSQL(WZJFDetailManager.CREATE);
		db.execSQL(SJCZDetailManager.CREATE);
		db.execSQL(CarHistoryManager.CREATE);
		db.execSQL(BankAccountManager.CREATE);
		db.execSQL(TransferHistoryManager.CREATE);
		db.execSQL(RegularManager.CREATE);
		db.execSQL(BankMessageManager.CREATE);
		db.execSQL(BankMessageParseManager.CREATE);
		db.execSQL(CardAccountManager.CREATE);
		db.execSQL(MerchantInfoManager.CREATE);
		db.execSQL(CreditCardOrderManager.CREATE);
		db.execSQL(DeviceActivateSncodeManager.CREATE);
		db.execSQL(NofityInfoManager.CREATE);
		db.execSQL(TradeHistoryManager.CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version numbers are not checked: every upgrade drops BankAccount, MerchantInfo and
		// TradeHistory, losing their rows, and recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS BankAccount");
		db.execSQL(BankAccountManager.CREATE);
		db.execSQL("DROP TABLE IF EXISTS MerchantInfo");
		db.execSQL(MerchantInfoManager.CREATE);

		// These three tables are only created, not dropped, so existing rows in them survive an
		// upgrade.
		db.execSQL(CreditCardOrderManager.CREATE);
		db.execSQL(DeviceActivateSncodeManager.CREATE);
		db.execSQL(NofityInfoManager.CREATE);

		db.execSQL("DROP TABLE IF EXISTS TradeHistory");
		db.execSQL(TradeHistoryManager.CREATE);
	}

	/**
	 * 更新数据库
	 * 
	 * @param db
	 * @param tableName
	 * @param columns
	 *            所要还原的字段
	 */
	protected void upgradeTables(SQLiteDatabase db, String tableName,
			String columns) {
		try {
			// Rename, recreate, copy the listed columns and drop the temp table all happen in one
			// transaction; an exception skips setTransactionSuccessful, so endTransaction rolls
			// back, and the error is only logged, never passed to the caller.
			db.beginTransaction();
			// 将旧表改名
			String tempTableName = tableName + "_temp";
			String sql = "ALTER TABLE " + tableName + " RENAME TO "
					+ tempTableName;
			execSQL(db, sql, null);

			// 重新创建新表
			onCreateTable(db);

			// 导入数据
			sql = "INSERT INTO " + tableName + " (" + columns + ") " + " SELECT "
					+ columns + " FROM " + tempTableName;
			execSQL(db, sql, null);

			// 删除临时表
			sql = "DROP TABLE IF EXISTS " + tempTableName;
			execSQL(db, sql, null);

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void execSQL(SQLiteDatabase db, String sql, Object object) {
		db.execSQL(sql);
	}

	private void onCreateTable(SQLiteDatabase db) {
	}

	/**
	 * 获取表的字段
	 * 
	 * @param db
	 * @param tableName
	 *            表名
	 * @return 字段名数组
	 */
	protected String[] getColumnNames(SQLiteDatabase db, String tableName) {
		String[] columnNames = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if (null != cursor) {
				int columnIndex = cursor.getColumnIndex("name");
				if (-1 != columnIndex) {
					int index = 0;
					columnNames = new String[cursor.getCount()];
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
							.moveToNext()) {
						columnNames[index] = cursor.getString(columnIndex);
						index++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return columnNames;
	}

	/**
	 * 释放dbmanager
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				// Managers that already hold this helper keep that object after the singleton is
				// cleared.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
