package com.lk.qf.pay.utils;

import java.util.regex.Pattern;

/**
 * 表达式校验
 */
public class ExpresssoinValidateUtil {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 是否为 11 位手机号 (1 开头) */
	public static boolean isMobilePhone(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}
}
