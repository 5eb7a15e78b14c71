/*
 * Keeps SJCZDetail records, one per orderNo, in a SQLite table through the shared DatabaseManager,
 * with one instance per process. insertOne checks queryOne and then inserts or overwrites through
 * updateOne, and isHaveIng reads a row back to test its state. getContentValues and getItem map
 * the five fields in both directions.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.SJCZDetail;

public class SJCZDetailManager {

    public final static String TABLE = "SJCZDetail";
    public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("orderNo", "TEXT") + ","
            + DatabaseManager.create("phone", "TEXT") + ","
            + DatabaseManager.create("amount", "TEXT") + ","
            + DatabaseManager.create("state", "INTEGER") + ","
            + DatabaseManager.create("time", "TEXT") + ");";

    private Context context;
    private DatabaseManager dbManager;

    private static SJCZDetailManager instance = null;
    private SJCZDetailManager(Context context) {
        this.context = context;
        this.dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Creates the instance on the first call and keeps that call's context; contexts passed later
     * are ignored.
     */
    public static synchronized SJCZDetailManager getInstance(Context context) {
        if (instance == null) {
            instance = new SJCZDetailManager(context);
        }
        return instance;
    }

    /**
     * Upserts by orderNo: a new orderNo is inserted, a known one has all five columns replaced.
     * Returns true after either path and false when the database is not open, insert returns -1 or
     * an exception is caught; the update's row count is not checked.
     */
    public boolean insertOne(SJCZDetail item) {
        boolean result = false;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                if (queryOne(item.orderNo) == null) {
                    if (-1 == database.insert(TABLE, null,
                            getContentValues(item))) {
                        return result;
                    }
                } else {
                    updateOne(item);
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private int deleteAll() {
        int result = 0;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.delete(TABLE, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private int deleteOne(String id) {
        int result = 0;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.delete(TABLE, "orderNo=?", new String[] { String.valueOf(id) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null both when no row exists and after an error. A cursor with no match is closed
     * too.
     */
    public SJCZDetail queryOne(String orderNo) {
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE + " where orderNo=?";
                // String.valueOf turns a null orderNo into the text "null", so such a lookup
                // matches only a row holding that text.
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(orderNo) });
                if (cursor.moveToNext()) {
                    SJCZDetail item = getItem(cursor);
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
     * Returns the number of rows changed, or -1 when the database is not open or an exception is
     * caught.
     */
    private int updateOne(SJCZDetail customer) {
        int result = -1;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.update(TABLE,
                        getContentValues(customer), "orderNo=?",
                        new String[] { String.valueOf(customer.orderNo) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private SJCZDetail getItem(Cursor cursor) {
    	SJCZDetail item = new SJCZDetail();
    	item.orderNo = (cursor.getString(cursor.getColumnIndex("orderNo")));
    	item.phone = (cursor.getString(cursor.getColumnIndex("phone")));
    	item.amount = (cursor.getString(cursor.getColumnIndex("amount")));
    	item.state = (cursor.getInt(cursor.getColumnIndex("state")));
    	item.time = (cursor.getString(cursor.getColumnIndex("time")));
        return item;
    }

    private ContentValues getContentValues(SJCZDetail item) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("orderNo", item.orderNo);
        contentValues.put("phone", item.phone);
        contentValues.put("amount", item.amount);
        contentValues.put("state", item.state);
        contentValues.put("time", item.time);
        return contentValues;
    }

    /**
     * True only when a row exists for this orderNo and its state is 1; a missing row, any other
     * state, or a failed query (queryOne then returns null) all give false. Example: after
     * insertOne with state 1 it is true; after insertOne with the same orderNo and state 2 the row
     * is overwritten and it is false.
     */
    public boolean isHaveIng(String orderNo){
    	SJCZDetail sjczDetail = queryOne(orderNo);
    	if(sjczDetail != null && sjczDetail.state==1){
    		return true;
    	}else{
    		return false;
    	}
    }
}
