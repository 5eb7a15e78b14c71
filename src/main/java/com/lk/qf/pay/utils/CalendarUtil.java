package com.lk.qf.pay.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具. 服务器时间格式为 yyyyMMddHHmmss, 本地保存与显示为 yyyy-MM-dd HH:mm:ss.
 */
public class CalendarUtil {

	private static final String SERVER_FORMAT = "yyyyMMddHHmmss";
	private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前日期时间, yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat(SHOW_FORMAT, Locale.CHINA).format(new Date());
	}

	/** 当前日期, yyyyMMdd */
	public static String getCurrentDate2() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/** 当前时间, HHmmss */
	public static String getCurrentTime2() {
		return new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 服务器时间 yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss, 如 "20240131235959" → "2024-01-31 23:59:59".
	 * 不能解析时原样返回.
	 */
	public static String formatDate(String serverTime) {
		if (serverTime == null) {
			return null;
		}
		Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(serverTime.trim(), new ParsePosition(0));
		if (date == null) {
			return serverTime;
		}
		return new SimpleDateFormat(SHOW_FORMAT, Locale.CHINA).format(date);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss (formatDate 与 getCurrentDateAndTime 的格式), 也接受 yyyyMMddHHmmss;
	 * 都不能解析时返回 null.
	 */
	public static Date stringToDate(String time) {
		if (time == null || time.length() == 0) {
			return null;
		}
		Date date = new SimpleDateFormat(SHOW_FORMAT, Locale.CHINA).parse(time, new ParsePosition(0));
		if (date == null) {
			date = new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(time, new ParsePosition(0));
		}
		return date;
	}
}
