/*
 * Keeps a per-user list of saved top-up phone numbers in a two-column text table, keyed by the
 * user's own phone. One shared instance wraps the DatabaseManager singleton and asks it for a
 * writable or readable database on each call. insertOne first asks queryOne whether the same
 * user/number pair is already stored, so repeated saves through it leave a single row. queryAll
 * and queryAllSJCZ read back every row for one user. Each database method catches and prints its
 * exceptions, then reports failure as false, 0 or null instead of throwing.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.SJCZPhone;

import java.util.ArrayList;
import java.util.List;

public class SJCZPhoneManager {
    /**
     * Created on the first getInstance call and reused afterwards, so any Context passed on later
     * calls is ignored.
     */
    private static SJCZPhoneManager instance = null;
    private DatabaseManager dbManager;
    private Context context;
    public static final String TABLE = "SJCZPhone";
    /**
     * Schema text for the table; getItem and getContentValues address these same column names, so
     * a renamed column must be changed in all three places. IF NOT EXISTS leaves an existing table
     * as it is.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("userPhone", "TEXT") + ","
            + DatabaseManager.create("sjczPhone", "TEXT")+ ");";
    private SJCZPhoneManager(Context context) {
        this.context = context;
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * synchronized so that two threads calling first at the same time cannot build two instances.
     */
    public static synchronized SJCZPhoneManager getInstance(Context context) {
        if (instance == null) {
            instance = new SJCZPhoneManager(context);
        }
        return instance;
    }

    public boolean insertOne(SJCZPhone item) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // An identical pair already stored counts as success without a second insert.
                // Example: saving number B for user A twice leaves one row, and both calls return
                // true.
                if (queryOne(item)!=null) {
                    return true;
                }
                // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
                if (-1 != db.insert(TABLE, null, getContentValues(item))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除该用户的全部充值号码
     */
    public int deleteAll(String userPhone) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // Returns how many rows belonged to the user. 0 also stands for a closed database
                // or a caught exception, so callers cannot tell those cases apart.
                return db.delete(TABLE,
                        "userPhone=?", new String[]{String.valueOf(userPhone)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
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


    public List<SJCZPhone> queryAll(String userPhone) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                // String.valueOf turns a null user into the text "null", which is matched
                // literally rather than as SQL NULL.
                String sql = "select * from " + TABLE+" where userPhone=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userPhone)});
                List<SJCZPhone> customers = new ArrayList<>();
                while (cursor.moveToNext()) {
                    customers.add(getItem(cursor));
                }
                cursor.close();
                return customers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means the database was not open or the read failed; a user with no rows gets an
        // empty list instead.
        return null;
    }
    /**
     * Runs the same query as queryAll but keeps only the saved numbers, read through getItem. It
     * uses the same null-versus-empty convention.
     */
    public List<String> queryAllSJCZ(String userPhone) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE+" where userPhone=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userPhone)});
                List<String> customers = new ArrayList<>();
                while (cursor.moveToNext()) {
                    customers.add(getItem(cursor).SJCZPhone);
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
     * Matches on both the user phone and the saved number, which is how insertOne finds
     * duplicates. It returns null when there is no match, the database is closed or the query
     * throws.
     */
    public SJCZPhone queryOne(SJCZPhone sjczPhone) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where userPhone=? and sjczPhone=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sjczPhone.userPhone),
                        String.valueOf(sjczPhone.SJCZPhone)});
                // Only the first match is read; the cursor is closed when nothing matches too.
                if (cursor.moveToNext()) {
                    SJCZPhone customer = getItem(cursor);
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
     * Reads the current cursor row by column name, so it keeps working with select * whatever the
     * column order is.
     */
    private SJCZPhone getItem(Cursor cursor) {
        SJCZPhone item = new SJCZPhone();
        item.userPhone = cursor.getString(cursor.getColumnIndex("userPhone"));
        item.SJCZPhone = cursor.getString(cursor.getColumnIndex("sjczPhone"));
        return item;
    }

    /**
     * The entity field SJCZPhone is written to column sjczPhone, the same mapping that getItem
     * reads back.
     */
    private ContentValues getContentValues(SJCZPhone item) {
        ContentValues values = new ContentValues();
        values.put("userPhone", item.userPhone);
        values.put("sjczPhone", item.SJCZPhone);
        return values;
    }
}
