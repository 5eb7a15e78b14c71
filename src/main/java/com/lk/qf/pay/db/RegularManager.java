/*
 * Stores Regular records in a SQLite table through the shared DatabaseManager, with one instance
 * per process. BankCode serves as the key: insertOne and insertList look it up with queryOne and
 * either insert a new row or overwrite the matching one with updateOne. getContentValues and
 * getItem map twelve fields both ways, with the field TranTime going to and from the column
 * tradeTime. queryAll returns every row with no filter.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.Regular;

import java.util.ArrayList;
import java.util.List;

public class RegularManager {
    public final static String TABLE = "Regular";
    public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("BankCode", "TEXT") + ","
            + DatabaseManager.create("Tail", "TEXT") + ","
            + DatabaseManager.create("BankName", "TEXT") + ","
            + DatabaseManager.create("CardType", "TEXT") + ","
            + DatabaseManager.create("Balance", "TEXT") + ","
            + DatabaseManager.create("Cost", "TEXT") + ","
            + DatabaseManager.create("Income", "TEXT") + ","
            + DatabaseManager.create("TranContent", "TEXT") + ","
            + DatabaseManager.create("TranAmount", "TEXT") + ","
            + DatabaseManager.create("tradeTime", "TEXT") + ","
            + DatabaseManager.create("BankPicUrl", "TEXT") + ","
            + DatabaseManager.create("CustomerPhone", "TEXT") + ");";
            
        
    private Context context;
    private DatabaseManager dbManager;

    private static RegularManager instance = null;
    private RegularManager(Context context) {
        this.context = context;
        this.dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Creates the instance on the first call and keeps that call's context; contexts passed later
     * are ignored.
     */
    public static synchronized RegularManager getInstance(Context context) {
        if (instance == null) {
            instance = new RegularManager(context);
        }
        return instance;
    }

    /**
     * Upserts each item in list order by BankCode; the first insert returning -1 ends the call
     * with false while earlier rows stay written, and an empty list gives true. Update results are
     * not checked.
     */
    public boolean insertList(List<Regular> items) {
        boolean result = false;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                for (int i = 0; i < items.size(); i++) {
                	Regular item = items.get(i);
                    // Two items in one list with the same BankCode end as a single row holding the
                    // later item's values: the first is inserted, the second found here and
                    // updated.
                    if (queryOne(item.BankCode) == null) {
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Single-item form of the same upsert; true after an insert or an update, false when the
     * database is not open, insert returns -1 or an exception is caught.
     */
    public boolean insertOne(Regular item) {
        boolean result = false;

        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                if (queryOne(item.BankCode) == null) {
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
     * Empties the table and returns how many rows were removed, 0 on error.
     */
    public int deleteAll() {
        int result = 0;

        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.delete(TABLE, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    /**
     * Returns all rows in the order the query yields them, an empty list for an empty table, and
     * null when the database is not open or an exception is caught.
     */
    public List<Regular> queryAll() {
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE;
                Cursor cursor = database.rawQuery(sql, null);
                List<Regular> customers = new ArrayList<Regular>();
                while (cursor.moveToNext()) {
                	Regular customer = getItem(cursor);
                	customers.add(customer);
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
     * Returns null when nothing matches or after an error. A cursor with no match is closed too.
     */
    public Regular queryOne(String BankCode) {
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE + " where BankCode=?";
                // String.valueOf turns a null code into the text "null", so a lookup with null
                // matches only a row storing that text.
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(BankCode) });

                if (cursor.moveToNext()) {
                	Regular customer = getItem(cursor);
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
     * Replaces every column of the rows with this BankCode and returns the number changed, -1 on
     * error; with no matching row nothing changes and 0 comes back.
     */
    public int updateOne(Regular customer) {
        int result = -1;

        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.update(TABLE,
                        getContentValues(customer), "BankCode=?",
                        new String[] { String.valueOf(customer.BankCode) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Column tradeTime fills the field TranTime; every other column shares its field's name.
     */
    private Regular getItem(Cursor cursor) {
    	Regular item = new Regular();
    	item.BankCode = (cursor.getString(cursor.getColumnIndex("BankCode")));
    	item.BankName = (cursor.getString(cursor.getColumnIndex("BankName")));
    	item.Balance = (cursor.getString(cursor.getColumnIndex("Balance")));
    	item.Cost = (cursor.getString(cursor.getColumnIndex("Cost")));
    	item.Income = (cursor.getString(cursor.getColumnIndex("Income")));
    	item.TranContent = (cursor.getString(cursor.getColumnIndex("TranContent")));
    	item.TranAmount = (cursor.getString(cursor.getColumnIndex("TranAmount")));
    	item.TranTime = (cursor.getString(cursor.getColumnIndex("tradeTime")));
    	item.CustomerPhone = (cursor.getString(cursor.getColumnIndex("CustomerPhone")));
    	item.CardType = (cursor.getString(cursor.getColumnIndex("CardType")));
    	item.Tail = (cursor.getString(cursor.getColumnIndex("Tail")));
    	item.BankPicUrl = (cursor.getString(cursor.getColumnIndex("BankPicUrl")));
        return item;
    }

    /**
     * All twelve fields are written, so an update overwrites every stored value, with NULL where a
     * field is null.
     */
    private ContentValues getContentValues(Regular item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("BankCode", item.BankCode);
        contentValues.put("BankName", item.BankName);
        contentValues.put("Balance", item.Balance);
        contentValues.put("Cost", item.Cost);
        contentValues.put("Income", item.Income);
        contentValues.put("TranContent", item.TranContent);
        contentValues.put("TranAmount", item.TranAmount);
        contentValues.put("tradeTime", item.TranTime);
        contentValues.put("CardType", item.CardType);
        contentValues.put("CustomerPhone", item.CustomerPhone);
        contentValues.put("Tail", item.Tail);
        contentValues.put("BankPicUrl", item.BankPicUrl);
        return contentValues;
    }
}
