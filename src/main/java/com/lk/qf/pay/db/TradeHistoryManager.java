/*
 * Caches trade records locally in the TradeHistory table, with one text column for each TradeBean
 * field. A row is identified by the pair of phone and prdOrdNO. queryOne looks that pair up, and
 * insertOne either adds a new pair or, when the stored row has an empty merchant name, overwrites
 * it through updateOne. Queries and deletes work per phone, or per order number alone. getItem and
 * getContentValues convert between cursor rows and TradeBean in each direction. Access goes
 * through the shared DatabaseManager, and each database method swallows exceptions, answering
 * false, 0, -1 or null.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lk.qf.pay.beans.TradeBean;

import java.util.ArrayList;

public class TradeHistoryManager {
    /**
     * Built on the first getInstance call; Context arguments on later calls have no effect.
     */
    private static TradeHistoryManager instance = null;
    private DatabaseManager dbManager;
    private Context context;
    public static final String TABLE = "TradeHistory";
    /**
     * Adding or renaming a column means editing this list, getItem and getContentValues together,
     * because both of those address columns by name.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("merchantName", "TEXT") + ","
            + DatabaseManager.create("phone", "TEXT") + ","
            + DatabaseManager.create("tranAmt", "TEXT") + ","
            + DatabaseManager.create("subBus", "TEXT") + ","
            + DatabaseManager.create("agentId", "TEXT") + ","
            + DatabaseManager.create("cardType", "TEXT") + ","
            + DatabaseManager.create("bankCardNo", "TEXT") + ","
            + DatabaseManager.create("payWay", "TEXT") + ","
            + DatabaseManager.create("tarnTime", "TEXT") + ","
            + DatabaseManager.create("tranState", "TEXT") + ","
            + DatabaseManager.create("tarnMonth", "TEXT") + ","
            + DatabaseManager.create("terNo", "TEXT") + ","
            + DatabaseManager.create("tranDay", "TEXT") + ","
            + DatabaseManager.create("time", "TEXT") + ","
            + DatabaseManager.create("prdOrdNO", "TEXT") + ","
            + DatabaseManager.create("casstatus", "TEXT") + ","
            + DatabaseManager.create("signurl", "TEXT") + ","
            + DatabaseManager.create("key", "TEXT") + ","
            + DatabaseManager.create("prdordtype", "TEXT") + ","
            + DatabaseManager.create("ordertype", "TEXT") + ","
            + DatabaseManager.create("accountName", "TEXT") + ","
            + DatabaseManager.create("outBank", "TEXT") + ","
            + DatabaseManager.create("inBank", "TEXT") + ","
            + DatabaseManager.create("inCardNo", "TEXT") + ","
            + DatabaseManager.create("originalTime", "TEXT") + ","
            + DatabaseManager.create("merchantId", "TEXT") + ","
            + DatabaseManager.create("payNo", "TEXT") + ","
            + DatabaseManager.create("amount", "TEXT") + ","
            + DatabaseManager.create("tid", "TEXT")
            + ");";

    private TradeHistoryManager(Context context) {
        this.context = context;
        dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized TradeHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new TradeHistoryManager(context);
        }
        return instance;
    }

    public boolean insertOne(TradeBean item) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // The lookup by phone and prdOrdNO decides whether this call inserts a row or
                // considers updating one.
                if (queryOne(item) == null) {
                    // -1 from insert means the row was not written, and the method then falls
                    // through to false.
                    if (-1 != db.insert(TABLE, null, getContentValues(item))) {
                        return true;
                    }
                } else {
                    // 已有记录但缺少商户名时用新数据覆盖
                    if(TextUtils.isEmpty(queryOne(item).getMerchantName())){
                        // The check above runs queryOne a second time, and TextUtils.isEmpty is
                        // true for null as well as "". Example: the stored row has merchantName ""
                        // and the new bean has "Shop", so the update matches 1 row and the method
                        // returns true. A count of 0 or -1 falls through to false.
                        if (updateOne(item) > 0) {
                            return true;
                        }

                    }else{
                        // A stored row that already has a merchant name is kept unchanged, and the
                        // call still reports success.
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
     * Rewrites every row matching phone and prdOrdNO with all fields of item, so null fields in
     * item store NULL over the old values. -1 marks a closed database or an exception, which is
     * distinct from 0 matched rows.
     */
    private int updateOne(TradeBean item) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                return db.update(TABLE, getContentValues(item),
                        "phone=? and prdOrdNO=?",
                        new String[]{String.valueOf(item.phone), String.valueOf(item.prdOrdNO)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * String.valueOf makes a null phone or order number the literal text "null" in the search.
     */
    public TradeBean queryOne(TradeBean item) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=? and prdOrdNO=?";
                Cursor cursor = db.rawQuery(sql,
                        new String[]{String.valueOf(item.phone), String.valueOf(item.prdOrdNO)});
                // Only the first matching row is returned; the cursor is closed when no row
                // matches too.
                if (cursor.moveToNext()) {
                    TradeBean customer = getItem(cursor);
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
     * 按订单号删除交易记录
     */
    public int deleteAll(String prodorno) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // Deletes by order number alone, across every phone, and returns the number of
                // removed rows. 0 covers no match, a closed database and an exception alike.
                return db.delete(TABLE,
                        "prdOrdNO=?", new String[]{String.valueOf(prodorno)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除该手机号的全部交易记录
     */
    public int deleteAllByPhone(String phone) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            if (db.isOpen()) {
                // Removes every trade stored for this phone and uses the same 0-on-failure
                // convention as deleteAll.
                return db.delete(TABLE,
                        "phone=?", new String[]{String.valueOf(phone)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 通过手机查询全部的交易记录
     */
    public ArrayList<TradeBean> queryAll(String phone) {
        try {
            SQLiteDatabase db = dbManager.getReadableDatabase();
            if (db.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=?";
                // There is no ORDER BY, so rows come back in whatever order SQLite produces them.
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(phone)});
                ArrayList<TradeBean> customers = new ArrayList<TradeBean>();
                while (cursor.moveToNext()) {
                    customers.add(getItem(cursor));
                }
                cursor.close();
                return customers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means the database was closed or reading failed; a phone with no trades gets an
        // empty list.
        return null;
    }

    /**
     * Copies each column of the current row into a fresh TradeBean by column name.
     */
    private TradeBean getItem(Cursor cursor) {
        TradeBean item = new TradeBean();
        item.merchantName = cursor.getString(cursor.getColumnIndex("merchantName"));
        item.phone = cursor.getString(cursor.getColumnIndex("phone"));
        item.tranAmt = cursor.getString(cursor.getColumnIndex("tranAmt"));
        item.subBus = cursor.getString(cursor.getColumnIndex("subBus"));
        item.agentId = cursor.getString(cursor.getColumnIndex("agentId"));
        item.cardType = cursor.getString(cursor.getColumnIndex("cardType"));
        item.bankCardNo = cursor.getString(cursor.getColumnIndex("bankCardNo"));
        item.payWay = cursor.getString(cursor.getColumnIndex("payWay"));
        item.tarnTime = cursor.getString(cursor.getColumnIndex("tarnTime"));
        item.tranState = cursor.getString(cursor.getColumnIndex("tranState"));
        item.tarnMonth = cursor.getString(cursor.getColumnIndex("tarnMonth"));
        item.terNo = cursor.getString(cursor.getColumnIndex("terNo"));
        item.tranDay = cursor.getString(cursor.getColumnIndex("tranDay"));
        item.time = cursor.getString(cursor.getColumnIndex("time"));
        item.prdOrdNO = cursor.getString(cursor.getColumnIndex("prdOrdNO"));
        item.casstatus = cursor.getString(cursor.getColumnIndex("casstatus"));
        item.signurl = cursor.getString(cursor.getColumnIndex("signurl"));
        item.key = cursor.getString(cursor.getColumnIndex("key"));
        item.prdordtype = cursor.getString(cursor.getColumnIndex("prdordtype"));
        item.ordertype = cursor.getString(cursor.getColumnIndex("ordertype"));
        item.accountName = cursor.getString(cursor.getColumnIndex("accountName"));
        item.outBank = cursor.getString(cursor.getColumnIndex("outBank"));
        item.inBank = cursor.getString(cursor.getColumnIndex("inBank"));
        item.inCardNo = cursor.getString(cursor.getColumnIndex("inCardNo"));
        item.originalTime = cursor.getString(cursor.getColumnIndex("originalTime"));
        item.merchantId = cursor.getString(cursor.getColumnIndex("merchantId"));
        item.payNo = cursor.getString(cursor.getColumnIndex("payNo"));
        // amount is the only column read as an int, matching the int that getContentValues puts.
        // The TEXT column stores it as text and getInt converts it back, e.g. 250 becomes "250"
        // and then 250 again.
        item.amount = cursor.getInt(cursor.getColumnIndex("amount"));
        item.tid = cursor.getString(cursor.getColumnIndex("tid"));
        return item;
    }

    /**
     * Every field is put, including nulls, so both insert and update always write the full set of
     * columns.
     */
    private ContentValues getContentValues(TradeBean item) {
        ContentValues values = new ContentValues();
        values.put("merchantName", item.merchantName);
        values.put("phone", item.phone);
        values.put("tranAmt", item.tranAmt);
        values.put("subBus", item.subBus);
        values.put("agentId", item.agentId);
        values.put("cardType", item.cardType);
        values.put("bankCardNo", item.bankCardNo);
        values.put("payWay", item.payWay);
        values.put("tarnTime", item.tarnTime);
        values.put("tranState", item.tranState);
        values.put("tarnMonth", item.tarnMonth);
        values.put("terNo", item.terNo);
        values.put("tranDay", item.tranDay);
        values.put("time", item.time);
        values.put("prdOrdNO", item.prdOrdNO);
        values.put("casstatus", item.casstatus);
        values.put("signurl", item.signurl);
        values.put("key", item.key);
        values.put("prdordtype", item.prdordtype);
        values.put("ordertype", item.ordertype);
        values.put("accountName", item.accountName);
        values.put("outBank", item.outBank);
        values.put("inBank", item.inBank);
        values.put("inCardNo", item.inCardNo);
        values.put("originalTime", item.originalTime);
        values.put("merchantId", item.merchantId);
        values.put("payNo", item.payNo);
        values.put("amount", item.amount);
        values.put("tid", item.tid);
        return values;
    }

}
