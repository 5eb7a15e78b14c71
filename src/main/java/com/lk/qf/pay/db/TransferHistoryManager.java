/*
 * Records transfers per phone in a three-column TransferHistory table, where the pair of phone and
 * orderNo identifies a row. insertOne consults queryOne and inserts only when that pair is absent.
 * An existing pair is left unchanged and the call still reports success. queryAll and deleteAll
 * work on all the rows of one phone. Each database method prints and swallows exceptions,
 * returning false, 0 or null in that case.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.TransferHistory;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryManager {
    /**
     * Created lazily by getInstance; only the first caller's Context is used to reach
     * DatabaseManager.
     */
    private static TransferHistoryManager instance = null;
    private DatabaseManager dbManager;
    private Context context;

    public static final String TABLE = "TransferHistory";
    /**
     * getItem and getContentValues must use these same three column names.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("phone", "TEXT") + ","
            + DatabaseManager.create("orderNo", "TEXT") + ","
            + DatabaseManager.create("inCardNum", "TEXT")
            + ");";

    private TransferHistoryManager(Context context) {
        this.context = context;
        dbManager = DatabaseManager.getInstance(context);
    }

    public static synchronized TransferHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransferHistoryManager(context);
        }
        return instance;
    }

    public boolean insertOne(TransferHistory item) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // Example: inserting phone P with order 7 twice leaves one row. The second call
                // returns true and does not change inCardNum, even if the new value differs.
                if (queryOne(item) == null) {
                    // -1 from insert signals failure, and the method then ends with false.
                    if (-1 != db.insert(TABLE, null, getContentValues(item))) {
                        return true;
                    }
                } else {
                   return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * String.valueOf turns null keys into the literal text "null" before matching.
     */
    public TransferHistory queryOne(TransferHistory item) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=? and orderNo=?";
                Cursor cursor = db.rawQuery(sql,
                        new String[]{String.valueOf(item.phone), String.valueOf(item.orderNo)});
                // Only the first match is used; when no row matches the cursor is closed too.
                if (cursor.moveToNext()) {
                    TransferHistory customer = getItem(cursor);
                    cursor.close();
                    return customer;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除该手机号的全部转账记录
     */
    public int deleteAll(String phone) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // Returns the number of removed rows; 0 also covers a closed database or an
                // exception.
                return db.delete(TABLE,
                        "phone=?", new String[]{String.valueOf(phone)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns every transfer for the phone in no fixed order, an empty list when there are none,
     * and null only when the database is closed or reading fails.
     */
    public List<TransferHistory> queryAll(String phone) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phone)});
                List<TransferHistory> customers = new ArrayList<TransferHistory>();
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
     * Maps the current row by column name into a new TransferHistory.
     */
    private TransferHistory getItem(Cursor cursor) {
        TransferHistory item = new TransferHistory();
        item.phone = cursor.getString(cursor.getColumnIndex("phone"));
        item.orderNo = cursor.getString(cursor.getColumnIndex("orderNo"));
        item.inCardNum = cursor.getString(cursor.getColumnIndex("inCardNum"));
        return item;
    }

    /**
     * Puts all three fields, nulls included, for use by insert.
     */
    private ContentValues getContentValues(TransferHistory item) {
        ContentValues values = new ContentValues();
        values.put("phone", item.phone);
        values.put("orderNo", item.orderNo);
        values.put("inCardNum", item.inCardNum);
        return values;
    }
}
