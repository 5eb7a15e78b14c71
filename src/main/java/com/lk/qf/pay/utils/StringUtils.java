package com.lk.qf.pay.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null, 空串或只有空白, 以及字符串 "null" 都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/** 只保留数字, 如 "138-1234 5678" → "13812345678" */
	public static String getDigit(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 左补 0 到 total 位, 如 ("1", 3) → "001"; 已够长则原样返回 */
	public static String addZeroLeftTotal(String str, int total) {
		StringBuilder sb = new StringBuilder(str == null ? "" : str);
		while (sb.length() < total) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
