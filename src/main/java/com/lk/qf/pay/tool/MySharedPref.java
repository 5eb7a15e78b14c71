package com.lk.qf.pay.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写
 */
public class MySharedPref {

	private static final String KEY_SN = "SN_LIST";
	private final SharedPreferences sp;

	public MySharedPref(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getSharePrefString(String key) {
		return sp.getString(key, "");
	}

	public String getSharePrefString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putSharePrefString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void putSharePrefInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getSharePrefBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putSharePrefBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 记录已绑定过的设备SN */
	public void saveSn(String sn) {
		Set<String> set = new HashSet<String>(sp.getStringSet(KEY_SN, new HashSet<String>()));
		set.add(sn);
		sp.edit().putStringSet(KEY_SN, set).commit();
	}

	public boolean isHaveSn(String sn) {
		return sp.getStringSet(KEY_SN, new HashSet<String>()).contains(sn);
	}
}
