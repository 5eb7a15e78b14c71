/*
 * Stores JFOrder records in a SQLite table through the shared DatabaseManager, with one instance
 * per process from getInstance. orderNo acts as the key: insertOne and insertList first call
 * queryOne, then either insert a new row or overwrite the existing one through updateOne.
 * getContentValues and getItem map the same eight fields in both directions, and queryAll reads
 * back one phone's orders of one type.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.JFOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {
    public final static String TABLE = "JFORDER";
    public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("phone", "TEXT") + ","
            + DatabaseManager.create("amount", "TEXT") + ","
            + DatabaseManager.create("orderNo", "TEXT") + ","
            + DatabaseManager.create("payTime", "TEXT") + ","
            + DatabaseManager.create("payNo", "TEXT") + ","
            + DatabaseManager.create("merchantNo", "TEXT") + ","
            + DatabaseManager.create("orderType", "INTEGER") + ","
            + DatabaseManager.create("payState", "INTEGER") + ");";

    private Context context;
    private DatabaseManager dbManager;

    private static OrderManager instance = null;
    private OrderManager(Context context) {
        this.context = context;
        this.dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Creates the instance on the first call and keeps that call's context; contexts passed later
     * are ignored.
     */
    public static synchronized OrderManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrderManager(context);
        }
        return instance;
    }

    /**
     * Upserts each order in list order. An insert returning -1 stops the loop and returns false,
     * and rows already written stay, since no transaction wraps the loop; update counts are not
     * checked, so an update that changes nothing still counts as success. An empty list returns
     * true.
     */
    public boolean insertList(List<JFOrder> items) {
        boolean result = false;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                for (int i = 0; i < items.size(); i++) {
                    JFOrder item = items.get(i);
                    if (queryOne(item.orderNo) == null) {
                        if (-1 == database.insert(TABLE, null,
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
     * The same upsert as insertList for one order; true after either an insert or an update.
     */
    public boolean insertOne(JFOrder item) {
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

    /**
     * Removes every row and returns the count, 0 on error.
     */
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
     * orderType is joined into the SQL text as a number while phone is bound as a parameter;
     * returns an empty list when nothing matches and null when the database is not open or an
     * exception is caught.
     */
    public List<JFOrder> queryAll(String phone,int orderType) {
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE+" where phone=? and orderType="+orderType;
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(phone) });
                List<JFOrder> items = new ArrayList<JFOrder>();
                while (cursor.moveToNext()) {
                	items.add(getItem(cursor));
                }
                cursor.close();
                return items;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null both when no row matches and after an error. A cursor with no match is closed
     * too.
     */
    public JFOrder queryOne(String orderNo) {
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE + " where orderNo=?";
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(orderNo) });
                if (cursor.moveToNext()) {
                    JFOrder item = getItem(cursor);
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
     * Overwrites every column of the rows with this orderNo, orderNo itself with the same value;
     * returns the row count, or -1 on error.
     */
    private int updateOne(JFOrder customer) {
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

    /**
     * Columns are read by name, so their order in CREATE does not matter; payState and orderType
     * come back as ints.
     */
    private JFOrder getItem(Cursor cursor) {
    	JFOrder item = new JFOrder();
    	item.orderNo = (cursor.getString(cursor.getColumnIndex("orderNo")));
    	item.amount = (cursor.getString(cursor.getColumnIndex("amount")));
    	item.phone = (cursor.getString(cursor.getColumnIndex("phone")));
    	item.payTime = (cursor.getString(cursor.getColumnIndex("payTime")));
    	item.payNo = (cursor.getString(cursor.getColumnIndex("payNo")));
    	item.merchantNo = (cursor.getString(cursor.getColumnIndex("merchantNo")));
    	item.payState = (cursor.getInt(cursor.getColumnIndex("payState")));
    	item.orderType = (cursor.getInt(cursor.getColumnIndex("orderType")));
        return item;
    }

    /**
     * All eight columns are written, so an update replaces every stored field, and a null String
     * field is stored as SQL NULL.
     */
    private ContentValues getContentValues(JFOrder item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("phone", item.phone);
        contentValues.put("orderNo", item.orderNo);
        contentValues.put("amount", item.amount);
        contentValues.put("payTime", item.payTime);
        contentValues.put("payNo", item.payNo);
        contentValues.put("payState", item.payState);
        contentValues.put("orderType", item.orderType);
        contentValues.put("merchantNo", item.merchantNo);
        return contentValues;
    }
}
