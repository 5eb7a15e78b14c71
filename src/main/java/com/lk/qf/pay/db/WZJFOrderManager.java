/*
 * Stores WZJFOrder records in a local SQLite table and converts them to and from rows, with the
 * pair of orderNo and jfNo identifying a row. One shared instance from getInstance holds the
 * DatabaseManager that supplies the database handles. insertList checks each item with queryOne
 * and then either inserts it or passes it to updateOne; queryAll reads rows by order number, and
 * isHaveIng scans those rows for state 1. getItem and getContentValues must stay in step with the
 * columns in CREATE.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.columns.WZJFOrderColumns;
import com.lk.qf.pay.db.entity.WZJFOrder;

import java.util.ArrayList;
import java.util.List;

public class WZJFOrderManager {
    // 创建Table的语句
    public static final String TABLE = "WZJFOrder";
    /**
     * Every column is TEXT except state, so fees and totals are stored and read back as strings.
     * There is no key or unique constraint, so the orderNo and jfNo pair stays unique only through
     * the check in insertList.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE
            + "("
            + DatabaseManager
            .create(WZJFOrderColumns.ORDER_NO, "TEXT")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.JF_NO, "TEXT")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.FINE, "TEXT")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.LATE_FEE, "TEXT")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.TOTAL, "TEXT")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.STATE, "INTEGER")
            + ","
            + DatabaseManager.create(WZJFOrderColumns.COUNTER_FEE, "TEXT")
            + ");";

    private Context context;
    private DatabaseManager dbManager;
    private static WZJFOrderManager instance = null;

    private WZJFOrderManager(Context context) {
        this.context = context;
        dbManager = DatabaseManager.getInstance(this.context);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context from the
     * first call is the one kept, and later context arguments are ignored.
     */
    public static synchronized WZJFOrderManager getInstance(Context context) {
        if (null == instance) {
            instance = new WZJFOrderManager(context);
        }

        return instance;
    }

    /**
     * Returns true only when the database was open and each item was either inserted or passed to
     * updateOne, whose result is not checked. The first insert that returns -1 ends the loop with
     * false, and earlier writes stay in place because no transaction wraps them. An empty list
     * gives true, while a null list throws inside the try and gives false.
     */
    public boolean insertList(List<WZJFOrder> lists) {
        boolean result = false;
        try {
            SQLiteDatabase mDb = dbManager.getWritableDatabase();
            if (mDb.isOpen()) {
                for (int i = 0; i < lists.size(); i++) {
                    WZJFOrder item = lists.get(i);
                    if (queryOne(item) == null) {
                        if (-1 == mDb.insert(TABLE, null,
                                getContentValues(item))) {
                            return result;
                        }
                    } else {
                        updateOne(item);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears the table and returns how many rows were removed, or 0 if the database is closed or
     * the call fails.
     */
    private int deleteAll() {
        int rowId = 0;
        try {
            SQLiteDatabase mDb = dbManager.getWritableDatabase();
            if (mDb.isOpen()) {
                rowId = mDb.delete(TABLE, null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Removes every row for the order number whatever its jfNo, and returns the count, or 0 on
     * failure.
     */
    private int deleteOne(String recipeid) {
        int rowId = 0;

        try {
            SQLiteDatabase mDb = dbManager.getWritableDatabase();
            if (mDb.isOpen()) {
                rowId = mDb.delete(TABLE, WZJFOrderColumns.ORDER_NO + "=?",
                        new String[]{String.valueOf(recipeid)});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Returns the first row matching both orderNo and jfNo, or null when none matches, the
     * database is closed or an exception occurs; callers cannot tell these cases apart.
     * String.valueOf turns a null field into the text "null", so that field never matches a SQL
     * NULL column.
     */
    public WZJFOrder queryOne(WZJFOrder temp) {

        try {
            SQLiteDatabase mDb = dbManager.getReadableDatabase();

            if (mDb.isOpen()) {
                String selectSQL = "select * from " + TABLE + " where " + WZJFOrderColumns.ORDER_NO + "=?" + " and " + WZJFOrderColumns.JF_NO + "=?";

                Cursor cursor = mDb.rawQuery(selectSQL,
                        new String[]{String.valueOf(temp.orderNo), String.valueOf(temp.jfNo)});
                // The cursor is closed on both the match and no-match paths.
                if (cursor.moveToNext()) {
                    WZJFOrder item = getItem(cursor);
                    cursor.close();
                    return item;
                } else {
                    cursor.close();
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * True as soon as any row for the order has state 1; for example, states 0, 2, 1 give true on
     * the third row. False if no row has that state, if queryAll returns null, or on error.
     */
    public boolean isHaveIng(String orderNO) {
        try {
            List<WZJFOrder> dataList = queryAll(orderNO);
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    WZJFOrder order = dataList.get(i);
                    if (order.state == 1) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty list means no rows matched, while null means the database was closed or the query
     * threw, so callers must check for both.
     */
    public List<WZJFOrder> queryAll(String orderNO) {
        try {
            List<WZJFOrder> dataList = new ArrayList<WZJFOrder>();

            SQLiteDatabase mDb = dbManager.getReadableDatabase();

            if (mDb.isOpen()) {
                String selectSQL = "select * from " + TABLE + " where " + WZJFOrderColumns.ORDER_NO + "=?";

                Cursor cursor = mDb.rawQuery(selectSQL, new String[]{String.valueOf(orderNO)});

                while (cursor.moveToNext()) {
                    WZJFOrder item = getItem(cursor);
                    dataList.add(item);
                }
                cursor.close();
            } else {
                return null;
            }

            return dataList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Rewrites all columns of the rows matching both keys, writing back the same key values.
     * Returns the number of changed rows, 0 when nothing matched, and -1 when the database was
     * closed or the update failed.
     */
    private int updateOne(WZJFOrder customer) {
        int rowId = -1;

        try {
            SQLiteDatabase mDb = dbManager.getWritableDatabase();

            if (mDb.isOpen()) {
                String where = WZJFOrderColumns.ORDER_NO + "=?" + " and " + WZJFOrderColumns.JF_NO + "=?";

                rowId = mDb.update(TABLE,
                        getContentValues(customer), where,
                        new String[]{String.valueOf(customer.orderNo), String.valueOf(customer.jfNo)});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    /**
     * Reads the cursor's current row by column name, so the column order in the table does not
     * matter; the cursor must already sit on a row.
     */
    private WZJFOrder getItem(Cursor cursor) {

        WZJFOrder item = new WZJFOrder();
        item.orderNo = cursor.getString(cursor
                .getColumnIndex(WZJFOrderColumns.ORDER_NO));
        item.jfNo = cursor.getString(cursor
                .getColumnIndex(WZJFOrderColumns.JF_NO));
        item.fine = cursor.getString(cursor
                .getColumnIndex(WZJFOrderColumns.FINE));
        item.lateFee = cursor
                .getString(cursor.getColumnIndex(WZJFOrderColumns.LATE_FEE));
        item.counterFee = cursor
                .getString(cursor.getColumnIndex(WZJFOrderColumns.COUNTER_FEE));
        item.total = cursor.getString(cursor.getColumnIndex(WZJFOrderColumns.TOTAL));
        item.state = cursor.getInt(cursor
                .getColumnIndex(WZJFOrderColumns.STATE));


        return item;
    }

    /**
     * Puts all seven fields under their column names; a null string field is stored as SQL NULL.
     */
    private ContentValues getContentValues(WZJFOrder item) {
        ContentValues values = new ContentValues();
        values.put(WZJFOrderColumns.ORDER_NO, item.orderNo);
        values.put(WZJFOrderColumns.JF_NO, item.jfNo);
        values.put(WZJFOrderColumns.FINE, item.fine);
        values.put(WZJFOrderColumns.LATE_FEE, item.lateFee);
        values.put(WZJFOrderColumns.COUNTER_FEE, item.counterFee);
        values.put(WZJFOrderColumns.TOTAL, item.total);
        values.put(WZJFOrderColumns.STATE, item.state);
        return values;
    }

}
