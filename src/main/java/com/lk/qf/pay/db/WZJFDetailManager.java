/*
 * Stores one detail record per order number in the WZJFDetail table, whose columns are order
 * number, city, province, car number and frame, all text. insertOne acts as an upsert: queryOne
 * looks the order up, a missing order is inserted, and an existing one has all its columns
 * rewritten through updateOne. Reads and writes go through the shared DatabaseManager. Each
 * database method prints and swallows exceptions and returns a fallback value instead of throwing.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.WZJFDetail;

public class WZJFDetailManager {
    /**
     * Set on the first getInstance call and reused after that; later Context arguments are
     * ignored.
     */
    private static WZJFDetailManager instance = null;
    private DatabaseManager dbManager;
    private Context context;
    public static final String TABLE = "WZJFDetail";
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("orderNo", "TEXT") + ","
            + DatabaseManager.create("city", "TEXT") + ","
            + DatabaseManager.create("province", "TEXT") + ","
            + DatabaseManager.create("carNum", "TEXT") + ","
            + DatabaseManager.create("frame", "TEXT")+ ");";
    private WZJFDetailManager(Context context) {
        this.context = context;
        dbManager = DatabaseManager.getInstance(context);
    }

    public static synchronized WZJFDetailManager getInstance(Context context) {
        if (instance == null) {
            instance = new WZJFDetailManager(context);
        }
        return instance;
    }

    public boolean insertOne(WZJFDetail item) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {

                // Here the order number alone identifies a row; no phone is part of the key.
                if (queryOne(item.orderNo) == null) {
                    if (-1 != db.insert(TABLE, null, getContentValues(item))) {
                        return true;
                    }
                } else {
                    // true is returned whatever updateOne reports. Example: order A is stored with
                    // city X, and inserting A with city Y rewrites the row to Y.
                    updateOne(item);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除全部记录
     */
    private int deleteAll() {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // A null where clause deletes every row in the table, and the return value is the
                // number removed.
                return db.delete(TABLE, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Removes rows with this order number and returns the count; 0 also covers a closed database
     * or an exception.
     */
    private int deleteOne(String orderNo) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                return db.delete(TABLE,
                        "orderNo=?", new String[]{String.valueOf(orderNo)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns null when the order is absent, the database is closed or the query throws.
     */
    public WZJFDetail queryOne(String orderNo) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where orderNo=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orderNo)});
                // Only the first row is read; the cursor is closed when nothing matches too.
                if (cursor.moveToNext()) {
                    WZJFDetail customer = getItem(cursor);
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
     * Rewrites all columns, orderNo included, of the rows matching the order. -1 marks a closed
     * database or an exception.
     */
    private int updateOne(WZJFDetail customer) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                return db.update(TABLE, getContentValues(customer),
                        "orderNo=?",
                        new String[]{String.valueOf(customer.orderNo)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds a WZJFDetail from the current row, reading each column by name.
     */
    private WZJFDetail getItem(Cursor cursor) {
        WZJFDetail item = new WZJFDetail();
        item.orderNo = cursor.getString(cursor.getColumnIndex("orderNo"));
        item.city = cursor.getString(cursor.getColumnIndex("city"));
        item.province = cursor.getString(cursor.getColumnIndex("province"));
        item.carNum = cursor.getString(cursor.getColumnIndex("carNum"));
        item.frame = cursor.getString(cursor.getColumnIndex("frame"));
        return item;
    }

    /**
     * Puts all five fields, nulls included, so insert and update write the same set of columns.
     */
    private ContentValues getContentValues(WZJFDetail item) {
        ContentValues values = new ContentValues();
        values.put("orderNo", item.orderNo);
        values.put("city", item.city);
        values.put("province", item.province);
        values.put("carNum", item.carNum);
        values.put("frame", item.frame);
        return values;
    }
}
