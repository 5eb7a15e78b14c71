/*
 * Keeps notice records in one SQLite table reached through the shared DatabaseManager, with a
 * single instance per process created by getInstance. Rows are keyed by the pair of phone and
 * time: insertOne skips a pair already present, and queryOne and updateOne find rows by that same
 * pair. getContentValues and getItem translate between NotityInfo objects and columns, and the
 * message type GG, HYZX or ZXHD decides which fields are written or read. paixu wraps insertOne
 * and also sets the isdisplaytime flag by comparing the new notice's hour and minute with those of
 * the last row stored under a fixed phone string.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lk.qf.pay.beans.NotityInfo;

import java.util.ArrayList;
import java.util.List;

public class NofityInfoManager {
    public final static String TABLE = "NofityInfo";
	/**
	 * Schema text for the table; each column fragment comes from DatabaseManager.create with the
	 * name and type given here, and IF NOT EXISTS lets the statement run again on a database that
	 * already has the table.
	 */
	public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
            + DatabaseManager.create("title", "INTEGER") + ","
            + DatabaseManager.create("content", "INTEGER") + ","
            + DatabaseManager.create("time", "TEXT") + ","
            + DatabaseManager.create("pictrue", "TEXT") + ","
            + DatabaseManager.create("messageContent", "TEXT") + ","
            + DatabaseManager.create("phone", "TEXT") + ","
            + DatabaseManager.create("MessageId", "INTEGER") + ","
            + DatabaseManager.create("MessageType", "TEXT") + ","
            + DatabaseManager.create("isclick", "INTEGER")+ ","
            + DatabaseManager.create("isdisplaytime", "INTEGER") + ");";
        
    private Context context;
    private DatabaseManager dbManager;
    /**
     * Holds the object getItem last built; getItem writes it and then returns it, so it is shared
     * by every query made on this instance.
     */
    private NotityInfo items;
    private static NofityInfoManager instance = null;
    private NofityInfoManager(Context context) {
        this.context = context;
        this.dbManager = DatabaseManager.getInstance(context);
    }

    /**
     * Returns the single instance and creates it on the first call; the context of that first call
     * is kept, and contexts passed later are ignored. synchronized keeps two threads from each
     * creating an instance.
     */
    public static synchronized NofityInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new NofityInfoManager(context);
        }
        return instance;
    }

    // Stores a new notice; when the last stored one has the same hour and minute, that one is marked with display flag 2.
    public void paixu(NotityInfo info){
		// Nothing is stored when a row for this time already exists under the fixed phone string;
		// this check uses that string, not info's own phone.
		if(queryOne(info.getTime(),"13800000000")==null){
			if(queryAll("13800000000").size()>0){
				// The last element is the last row the cursor returned; the select sets no ORDER
				// BY, so this is not a sort by time.
				NotityInfo info2 = queryAll("13800000000").get(queryAll("13800000000").size()-1);

				String item_time = info2.getTime();
				// Fixed offsets read characters 11–12 as the hour and 14–15 as the minute, so both
				// times need a layout like yyyy-MM-dd HH:mm with at least 16 characters; a shorter
				// string throws StringIndexOutOfBoundsException.
				String item_minute = item_time.substring( 14, 16);
				String item_hour =  item_time.substring( 11, 13);
				
				
				String time_time= info.getTime();
				String time_minute = time_time.substring( 14, 16);
				String time_hour =  time_time.substring( 11, 13);
				
				Log.i("notity", "  "+time_hour+"  "+item_hour+"  "+time_minute + "  "+item_minute);
				// Example: a stored time ending 09:30:05 and a new time ending 09:30:40 both give
				// "09" and "30", so the stored row is rewritten with flag 2 and the new one gets
				// 1; a new time of 09:31 only sets the new flag to 1. The date and the seconds are
				// not compared.
				if(time_hour.equals(item_hour)&&time_minute.equals(item_minute)){
					info2.setIsdisplaytime(2);
					// updateOne finds the stored row by its own phone and time, so info2 must
					// carry the values read back from the table.
					updateOne(info2);
					info.setIsdisplaytime(1);
				}else{
					info.setIsdisplaytime(1);
				}
				
				// insertOne repeats the duplicate check, this time with info's own phone.
				insertOne(info);
				
			}else{
				// With no stored rows there is nothing to compare with, so the notice goes in with
				// flag 1.
				info.setIsdisplaytime(1);
				insertOne(info);
				
			}
			
			
				
			
		}
	}
    /**
     * Returns true when the row was inserted and also when a row with the same time and phone
     * already existed and nothing was written; false when the database is not open, insert reports
     * -1, or an exception is caught.
     */
    public boolean insertOne(NotityInfo customer) {
        boolean result = false;

        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
            	if(queryOne(customer.getTime(),customer.getPhone())==null){
	                if (-1 == database.insert(TABLE, null,
	                        getContentValues(customer))) {
	                    return result;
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
     * Returns the first match or null; null also comes back after an error. The cursor is closed
     * whether or not a row matches.
     */
    public NotityInfo queryOne(String time,String phone){
        try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=? and time=?";
                // String.valueOf turns a null argument into the text "null", so a null phone or
                // time matches only rows that hold that text.
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(phone), String.valueOf(time) });
                
                if (cursor.moveToNext()) {
                    NotityInfo item = getItem(cursor);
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
     * Rewrites every row matching the item's phone and time with the columns from getContentValues
     * and returns how many changed, or -1 when the database is not open or an exception is caught.
     * The item's message type decides which columns are written.
     */
    public int updateOne(NotityInfo customer) {
        int result = -1;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                    result = database.update(TABLE,
                    		getContentValues(customer), "phone=? and time=?",
                    		new String[] { String.valueOf(customer.getPhone()), String.valueOf(customer.getTime()) });
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Removes all rows for one phone and returns how many went; 0 also after an error.
     */
    public int deleteAll(String phone) {
        int result = 0;
        try {
            SQLiteDatabase database = dbManager.getWritableDatabase();
            if (database.isOpen()) {
                result = database.delete(TABLE,
                         "phone=?", new String[] { String.valueOf(phone) });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Returns an empty list when nothing matches and null when the database is not open or an
     * exception is caught, so callers must tell those two cases apart.
     */
    public  List <NotityInfo> queryAll(String phone) {
    	try {
            SQLiteDatabase database = dbManager.getReadableDatabase();
            if (database.isOpen()) {
                String sql = "select * from " + TABLE + " where phone=?";
                Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(phone) });
                List <NotityInfo>  customers = new ArrayList<NotityInfo>();
                while (cursor.moveToNext()) {

        			customers.add(getItem(cursor));
        			customers.size();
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
     * Picks the NotityInfo constructor by MessageType: GG rows are built with isclick and without
     * the picture, while HYZX and ZXHD rows are built with the picture and without isclick. The
     * row's MessageType must not be null, since equals is called on it.
     */
    private NotityInfo getItem(Cursor cursor) {
    	
    	Log.i("notity", "TYPE"+cursor.getString(cursor.getColumnIndex("MessageType")));
  
    	if(cursor.getString(cursor.getColumnIndex("MessageType")).equals("GG")){
    		items = new NotityInfo(cursor.getString(cursor.getColumnIndex("title")),
            		 cursor.getString(cursor.getColumnIndex("content")),
            		cursor.getString(cursor.getColumnIndex("time")),
            		cursor.getInt(cursor.getColumnIndex("isclick")),
            		cursor.getInt(cursor.getColumnIndex("isdisplaytime")),
                    cursor.getString(cursor.getColumnIndex("messageContent")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getInt(cursor.getColumnIndex("MessageId")),
                    cursor.getString(cursor.getColumnIndex("MessageType")));
    	}else if(cursor.getString(cursor.getColumnIndex("MessageType")).equals("HYZX")||cursor.getString(cursor.getColumnIndex("MessageType")).equals("ZXHD")){
    		items = new NotityInfo(cursor.getString(cursor.getColumnIndex("title")),
           		 cursor.getString(cursor.getColumnIndex("content")),
           		cursor.getString(cursor.getColumnIndex("time")),
           		cursor.getString(cursor.getColumnIndex("pictrue")),
           		cursor.getInt(cursor.getColumnIndex("isdisplaytime")),
                cursor.getString(cursor.getColumnIndex("messageContent")),
                cursor.getString(cursor.getColumnIndex("phone")),
                cursor.getInt(cursor.getColumnIndex("MessageId")),
                cursor.getString(cursor.getColumnIndex("MessageType")));
    	}
    	
    	Log.i("notity", "TYPE"+cursor.getString(cursor.getColumnIndex("phone")));
    	return items;
    }


    /**
     * Writes columns by message type; a null, empty or other type gives an empty ContentValues. GG
     * stores an empty picture string and the item's isclick; ZXHD stores isclick 3 and a fixed
     * content string in place of the item's; HYZX stores its real content but also isclick 3.
     */
    private ContentValues getContentValues(NotityInfo item) {
        ContentValues contentValues = new ContentValues();
        Log.i("notity", "getMessageType"+item.getMessageType());
        if(!TextUtils.isEmpty(item.getMessageType())){
        	if(item.getMessageType().equals("GG")){
        		  contentValues.put("phone", item.getPhone());    	         		
        		 contentValues.put("time", item.getTime());
        		 contentValues.put("title", item.getTitle());
 	             contentValues.put("content", item.getContent());      	            
	             contentValues.put("pictrue", "");
	             contentValues.put("messageContent", item.getMessageContent());      	         	            
	             contentValues.put("MessageId", item.getMessageId());
	             contentValues.put("MessageType", item.getMessageType());
	             contentValues.put("isclick", item.getIsclick());
			     contentValues.put("isdisplaytime", item.getIsdisplaytime());

        	}else if(item.getMessageType().equals("ZXHD")){
        		
                contentValues.put("phone", item.getPhone());
                contentValues.put("time", item.getTime());
                contentValues.put("pictrue", item.getPictrue());
                contentValues.put("messageContent", item.getMessageContent());
                contentValues.put("MessageId", item.getMessageId());
                contentValues.put("MessageType", item.getMessageType());
                contentValues.put("isdisplaytime", item.getIsdisplaytime());
                contentValues.put("isclick", 3);
                contentValues.put("title", item.getTitle());
                contentValues.put("content", "ss");
                
        	}else if(item.getMessageType().equals("HYZX")){
        		 contentValues.put("phone", item.getPhone());
                 contentValues.put("time", item.getTime());
                 contentValues.put("title", item.getTitle());
                 contentValues.put("content", item.getContent());
                 contentValues.put("pictrue", item.getPictrue());
                 contentValues.put("messageContent", item.getMessageContent());
                 contentValues.put("MessageId", item.getMessageId());
                 contentValues.put("MessageType", item.getMessageType());
                 contentValues.put("isclick", 3);
	             contentValues.put("isdisplaytime", item.getIsdisplaytime());
        	}
        }
       
        return contentValues;
    }

}
