/*
 * Caches credit card order records in a SQLite table through the shared DatabaseManager, treating
 * orderNo as the key. insertList checks each order with queryOne and inserts only those whose
 * orderNo is not stored yet. Later changes to a known order, such as its status or amounts, are
 * therefore never written. queryAll reads one phone's orders for one merchant, and getItem and
 * getContentValues map the thirteen TEXT columns to and from CreditCardOrder.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.CreditCardOrder;

import java.util.ArrayList;
import java.util.List;

public class CreditCardOrderManager {
    /**
     * The table is named after the manager class, not the entity. Changing this string makes
     * CREATE TABLE IF NOT EXISTS build a new empty table and leaves rows under the old name
     * unread.
     */
    public static final String TABLE = "CreditCardOrderManager";
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("orderNo", "TEXT")
            + "," + DatabaseManager.create("payNo", "TEXT")
            + "," + DatabaseManager.create("orderStatus", "TEXT")
            + "," + DatabaseManager.create("creditName", "TEXT")
            + "," + DatabaseManager.create("debitName", "TEXT")
            + "," + DatabaseManager.create("creditAccount", "TEXT")
            + "," + DatabaseManager.create("debitAccount", "TEXT")
            + "," + DatabaseManager.create("phoneNo", "TEXT")
            + "," + DatabaseManager.create("payTime", "TEXT")
            + "," + DatabaseManager.create("merchantId", "TEXT")
            + "," + DatabaseManager.create("amount", "TEXT")
            + "," + DatabaseManager.create("amountRepay", "TEXT")
            + "," + DatabaseManager.create("poundage", "TEXT")
            + ");";

    private static CreditCardOrderManager instance = null;
    private Context context;
    private DatabaseManager dbManager;

    private CreditCardOrderManager(Context context) {
        this.context = context;
        this.dbManager = DatabaseManager.getInstance(context);
    }

    public static synchronized CreditCardOrderManager getInstance(Context context) {
        if (instance == null) {
            instance = new CreditCardOrderManager(context);
        }
        return instance;
    }

    /**
     * Stops and returns false at the first failed insert, and rows written before it stay because
     * no transaction is used. An empty list returns true; a null list throws inside the try and
     * returns false.
     */
    public boolean insertList(List<CreditCardOrder> creditCardOrders) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                for (int i = 0; i < creditCardOrders.size(); i++) {
                    CreditCardOrder creditCardOrder = creditCardOrders.get(i);
                    //如果存在相同的对象，不处理这条数据
                    if (queryOne(creditCardOrder) == null) {
                        if (-1 == db.insert(TABLE, null, getContentValues(creditCardOrder))) {
                            return false;
                        }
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

    // 删除
    private int deleteAll() {
        // Clears every order for every phone and merchant, returning the number of rows removed,
        // or 0 on a closed database or caught exception.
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

    // 删除
    private int deleteOne(String orderNo) {
        // Deletes the rows with this orderNo and returns their count. A null argument becomes the
        // text "null" through String.valueOf and so matches only rows storing that text.
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                int count = db.delete(TABLE, "orderNo=?", new String[] { String.valueOf(orderNo) });
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    //按订单号查询订单
    public CreditCardOrder queryOne(CreditCardOrder temp) {
        // Only temp.orderNo is used for the lookup and all other fields are ignored. Two orders
        // with the same number but different phones or merchants therefore count as one, and only
        // the first matching row is read.
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where orderNo=?";
                Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(temp.orderNo) });
                if (cursor.moveToNext()) {
                    CreditCardOrder item = getItem(cursor);
                    cursor.close();
                    return item;
                }
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //按手机号和商户号查询所有订单
    public List<CreditCardOrder> queryAll(String phoneNo, String merchantNo) {
        // The list is created before the database check, but a closed database still returns null
        // rather than the empty list. An empty list means no orders for that phone and merchant
        // pair.
        try {
            List<CreditCardOrder> dataList = new ArrayList<>();
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where phoneNo=? and merchantId=?";
                Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phoneNo), String.valueOf(merchantNo) });
                while (cursor.moveToNext()) {
                    CreditCardOrder item = getItem(cursor);
                    dataList.add(item);
                }
                cursor.close();
                return dataList;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Relies on select * so every named column is present; a column missing from CREATE makes
     * getColumnIndex return -1 and getString throw.
     */
    private CreditCardOrder getItem(Cursor cursor) {
        CreditCardOrder creditCardOrder = new CreditCardOrder();
        creditCardOrder.orderNo = cursor.getString(cursor.getColumnIndex("orderNo"));
        creditCardOrder.payNo = cursor.getString(cursor.getColumnIndex("payNo"));
        creditCardOrder.orderStatus = cursor.getString(cursor.getColumnIndex("orderStatus"));
        creditCardOrder.creditName = cursor.getString(cursor.getColumnIndex("creditName"));
        creditCardOrder.debitName = cursor.getString(cursor.getColumnIndex("debitName"));
        creditCardOrder.creditAccount = cursor.getString(cursor.getColumnIndex("creditAccount"));
        creditCardOrder.debitAccount = cursor.getString(cursor.getColumnIndex("debitAccount"));
        creditCardOrder.phoneNo = cursor.getString(cursor.getColumnIndex("phoneNo"));
        creditCardOrder.payTime = cursor.getString(cursor.getColumnIndex("payTime"));
        creditCardOrder.merchantId = cursor.getString(cursor.getColumnIndex("merchantId"));
        creditCardOrder.amount = cursor.getString(cursor.getColumnIndex("amount"));
        creditCardOrder.amountRepay = cursor.getString(cursor.getColumnIndex("amountRepay"));
        creditCardOrder.poundage = cursor.getString(cursor.getColumnIndex("poundage"));
        return creditCardOrder;
    }

    /**
     * Writes all thirteen fields, nulls included, so CREATE, getItem and this method must name the
     * same columns.
     */
    private ContentValues getContentValues(CreditCardOrder item) {
        ContentValues values = new ContentValues();
        values.put("orderNo", item.orderNo);
        values.put("payNo", item.payNo);
        values.put("orderStatus", item.orderStatus);
        values.put("creditName", item.creditName);
        values.put("debitName", item.debitName);
        values.put("creditAccount", item.creditAccount);
        values.put("debitAccount", item.debitAccount);
        values.put("phoneNo", item.phoneNo);
        values.put("payTime", item.payTime);
        values.put("merchantId", item.merchantId);
        values.put("amount", item.amount);
        values.put("amountRepay", item.amountRepay);
        values.put("poundage", item.poundage);
        return values;
    }
}
