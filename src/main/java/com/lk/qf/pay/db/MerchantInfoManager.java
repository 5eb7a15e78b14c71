/*
 * Caches merchant records for each user phone in the MerchantInfo table. Rows have no key in the
 * schema, so phone plus mno acts as the key. insertOne and insertList look up that key with
 * queryOne, then either insert a new row or overwrite the existing one through the private
 * updateOne. setDefault reads all rows for a phone, marks exactly the matching mno as default, and
 * writes them back through insertList. The other queries filter or test rows by canUse, shstatus,
 * mtype and the settlement cycle in jszq. A singleton keeps the shared DatabaseManager helper it
 * gets when first built.
 */
package com.lk.qf.pay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lk.qf.pay.db.entity.MerchantInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户信息数据库管理类
 * 
 */
public class MerchantInfoManager {
	// 表名
	public static final String TABLE = "MerchantInfo";

	// 创建表SQL语句
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
			+ MerchantInfoManager.TABLE
			+ "("
			+ DatabaseManager.create("isDefault", DatabaseManager.INTEGER)
			+ ","
			+ DatabaseManager.create("canUse", DatabaseManager.INTEGER)
			+ ","
			+ DatabaseManager.create("phone", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("mtype", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("qgdmc", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("comment", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("shstatus", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("ywyno", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("city", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("mcc", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("mno", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("mname", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("sxf_per", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("sxf_max", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("ywslfs", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("pospstatus", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("jszq", DatabaseManager.TEXT)
			+ ","
			+ DatabaseManager.create("remoteStatus", DatabaseManager.TEXT)
			+ ");";

	private DatabaseManager dbManager;
	private Context context;
	private static MerchantInfoManager instance = null;

	/**
	 * Only the first call creates the manager; the context passed later is ignored.
	 */
	public synchronized static MerchantInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new MerchantInfoManager(context);
		}
		return instance;
	}

	private MerchantInfoManager(Context context) {
		this.context = context;
		this.dbManager = DatabaseManager.getInstance(this.context);
	}

	/**
	 * 批量插入商户，已存在的则更新
	 * 
	 * @param lists
	 * @return 全部写入成功时返回true
	 */
	public boolean insertList(List<MerchantInfo> lists) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				// Items are written one at a time with no transaction, so if an insert fails, the
				// method returns false while earlier rows stay written. A null list throws, which
				// is logged, and false is returned.
				for (int i = 0; i < lists.size(); i++) {
					MerchantInfo merchantInfo = lists.get(i);
					// phone plus mno decides between insert and update; updateOne's row count is
					// not checked, so an update never makes this method return false.
					if (queryOne(merchantInfo) == null) {
						if (-1 == db.insert(MerchantInfoManager.TABLE, null,
								getContentValues(merchantInfo))) {
							return false;
						}
					} else {
						updateOne(merchantInfo);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Single-item form of insertList: inserts when no row has this phone and mno, otherwise
	 * overwrites that row.
	 */
	public boolean insertOne(MerchantInfo merchantInfo) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				if (queryOne(merchantInfo) == null) {
					if (-1 == db.insert(MerchantInfoManager.TABLE, null,
							getContentValues(merchantInfo))) {
						return false;
					}
				} else {
					updateOne(merchantInfo);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setDefault(String phone, String mno) {
		try {
			// Example: rows with mno "A" and "B" and mno = "B" give A.isDefault 0 and B.isDefault
			// 1. Both rows already exist, so insertList updates them in place. A null mno argument
			// sets every row to 0.
			List<MerchantInfo> list = queryAll(phone);
			List<MerchantInfo> newList = new ArrayList<MerchantInfo>();
			if (null != list && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					MerchantInfo info = list.get(i);
					if (info.mno.equals(mno)) {
						info.isDefault = 1;
					} else {
						info.isDefault = 0;
					}
					newList.add(info);
				}

				// The result is not checked; when the phone has no rows, nothing is written.
				insertList(newList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param phone
	 * @return 删除的行数
	 */
	public int deleteAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				// Returns the number of deleted rows, or 0 when the database is not open or the
				// delete throws.
				return db.delete(MerchantInfoManager.TABLE, "phone=?",
						new String[] { String.valueOf(phone) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public List<MerchantInfo> queryAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				// Returns an empty list when no row matches, but null when the database is not
				// open or the query fails.
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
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
	 * Returns true if any row for the phone has mtype "0". The cursor is closed before returning.
	 */
	public boolean isHaveStandard(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
				while (cursor.moveToNext()) {
					MerchantInfo info = getItem(cursor);
					// A row whose mtype is null throws here; the exception is caught and false is
					// returned, even if a later row has mtype "0".
					if (info.mtype.equals("0")) {
						cursor.close();
						return true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}
	
	/**
	 * True only when the phone has at least one row with mtype "0" and one with mtype "1"; e.g.
	 * rows "0" and "2" give false, because other values set neither flag.
	 */
	public boolean checkStandard1(String phone) {
		boolean isExitStandard = false;
		boolean isExitNoStandard = false;
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
				while (cursor.moveToNext()) {
					MerchantInfo info = getItem(cursor);
					if (info.mtype.equals("0")) {
						isExitStandard = true;
					} else if (info.mtype.equals("1")) {
						isExitNoStandard = true;
					}
				}
				cursor.close();
				
				if(isExitStandard && isExitNoStandard) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}
	
	/**
	 * 可用商户中没有T+1结算的返回true
	 */
	public boolean isT0(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				// Only rows with canUse = 1 are checked; when there are none, the loop is skipped
				// and true is returned. A closed database or an exception gives false.
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=? and canUse=1";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
				while (cursor.moveToNext()) {
					MerchantInfo info = getItem(cursor);
					// The match is exact, so any jszq other than "T+1", including "T+0", counts as
					// not T+1.
					if (info.jszq.equals("T+1")) {
						cursor.close();
						return false;
					}
				}
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * Unlike isT0(phone), this returns true only when a row with this phone and mno exists and its
	 * jszq is exactly "T+0"; a missing row gives false.
	 */
	public boolean isT0(String phone, String merchantNo) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=? and mno=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone),
								String.valueOf(merchantNo) });
				if (cursor.moveToNext()) {
					MerchantInfo order = getItem(cursor);
					cursor.close();
					return order.jszq.equals("T+0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<MerchantInfo> queryCanUseAll(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=? and canUse=1";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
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

	public List<MerchantInfo> queryAuth(String phone) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from " + MerchantInfoManager.TABLE
						+ " where phone=? and shstatus='4'";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone) });
				List<MerchantInfo> customers = new ArrayList<MerchantInfo>();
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
	 * 通过电话号码和商户号查找特定商户
	 * 
	 * @param merchantInfo
	 * @return 找到的商户，没有时返回null
	 */
	public MerchantInfo queryOne(MerchantInfo merchantInfo) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			MerchantInfo info;
			if (db.isOpen()) {
				final String sql = "select * from "
						+ MerchantInfoManager.TABLE + " where phone=? and "
						+ "mno=?";
				// Returns only the first matching row; insertOne, insertList and updateOne all
				// rely on this phone and mno lookup.
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(merchantInfo.phone),
								String.valueOf(merchantInfo.mno) });
				if (cursor.moveToNext()) {
					info = getItem(cursor);
					cursor.close();
					return info;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same lookup as queryOne(MerchantInfo), taking phone and mno directly.
	 */
	public MerchantInfo queryOne(String phone, String mno) {
		try {
			SQLiteDatabase db = dbManager.getReadableDatabase();
			MerchantInfo info;
			if (db.isOpen()) {
				final String sql = "select * from "
						+ MerchantInfoManager.TABLE + " where phone=?"
						+ " and " + "mno=?";
				Cursor cursor = db.rawQuery(sql,
						new String[] { String.valueOf(phone),
								String.valueOf(mno) });
				if (cursor.moveToNext()) {
					info = getItem(cursor);
					cursor.close();
					return info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改数据
	 * 
	 * @param merchantInfo
	 * @return 更新的行数，失败时返回-1
	 */
	private int updateOne(MerchantInfo merchantInfo) {
		try {
			SQLiteDatabase db = dbManager.getWritableDatabase();
			if (db.isOpen()) {
				// Overwrites every column, isDefault included, on every row with this phone and
				// mno, and returns 0 when none match.
				int count = db.update(MerchantInfoManager.TABLE,
						getContentValues(merchantInfo), "phone=? and mno=?",
						new String[] { String.valueOf(merchantInfo.phone),
								String.valueOf(merchantInfo.mno) });
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private MerchantInfo getItem(Cursor cursor) {
		MerchantInfo merchantInfo = new MerchantInfo();
		// canUse and isDefault are stored as INTEGER and read with getInt; every other column is
		// read as a string.
		merchantInfo.canUse = cursor.getInt(cursor.getColumnIndex("canUse"));
		merchantInfo.phone = cursor.getString(cursor.getColumnIndex("phone"));
		merchantInfo.mtype = cursor.getString(cursor.getColumnIndex("mtype"));
		merchantInfo.qgdmc = cursor.getString(cursor.getColumnIndex("qgdmc"));
		merchantInfo.comment = cursor.getString(cursor
				.getColumnIndex("comment"));
		merchantInfo.shstatus = cursor.getString(cursor
				.getColumnIndex("shstatus"));
		merchantInfo.ywyno = cursor.getString(cursor.getColumnIndex("ywyno"));
		merchantInfo.city = cursor.getString(cursor.getColumnIndex("city"));
		merchantInfo.mcc = cursor.getString(cursor.getColumnIndex("mcc"));
		merchantInfo.mno = cursor.getString(cursor.getColumnIndex("mno"));
		merchantInfo.mname = cursor.getString(cursor.getColumnIndex("mname"));
		merchantInfo.sxf_per = cursor
				.getString(cursor.getColumnIndex("sxf_per"));
		merchantInfo.sxf_max = cursor
				.getString(cursor.getColumnIndex("sxf_max"));
		merchantInfo.ywslfs = cursor
				.getString(cursor.getColumnIndex("ywslfs"));
		merchantInfo.remoteStatus = cursor.getString(cursor
				.getColumnIndex("remoteStatus"));
		merchantInfo.isDefault = cursor.getInt(cursor
				.getColumnIndex("isDefault"));
		merchantInfo.pospstatus = cursor.getString(cursor
				.getColumnIndex("pospstatus"));
		merchantInfo.jszq = cursor.getString(cursor
				.getColumnIndex("jszq"));

		return merchantInfo;
	}

	/**
	 * Fills all 18 table columns, so both an insert and an updateOne write the whole record.
	 */
	private ContentValues getContentValues(MerchantInfo merchantInfo) {
		ContentValues value = new ContentValues();
		value.put("canUse", merchantInfo.canUse);
		value.put("phone", merchantInfo.phone);
		value.put("mtype", merchantInfo.mtype);
		value.put("qgdmc", merchantInfo.qgdmc);
		value.put("comment", merchantInfo.comment);
		value.put("shstatus", merchantInfo.shstatus);
		value.put("ywyno", merchantInfo.ywyno);
		value.put("city", merchantInfo.city);
		value.put("mcc", merchantInfo.mcc);
		value.put("mno", merchantInfo.mno);
		value.put("mname", merchantInfo.mname);
		value.put("sxf_per", merchantInfo.sxf_per);
		value.put("sxf_max", merchantInfo.sxf_max);
		value.put("ywslfs", merchantInfo.ywslfs);
		value.put("remoteStatus", merchantInfo.remoteStatus);
		value.put("isDefault", merchantInfo.isDefault);
		value.put("pospstatus", merchantInfo.pospstatus);
		value.put("jszq", merchantInfo.jszq);

		return value;
	}
}
