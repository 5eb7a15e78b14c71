package com.lk.qf.pay.utils;

import com.lk.qf.pay.golbal.MApplication;

import java.security.MessageDigest;

/**
 * MD5 摘要: 登录密码, 请求报文签名.
 */
public class MD5Util {

	/** 字符串 (UTF-8) 的 MD5, 32 位小写十六进制 */
	public static String encodeByMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return DESUtil.toHexString(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 密码加密后再提交 (custPwd, newPwd) */
	public static String generatePassword(String password) {
		return encodeByMD5(password);
	}

	/**
	 * 请求报文 REQ_HEAD.SIGN: 报文体 JSON 加上登录时服务器返回的签名密钥 (偏好 SignKey) 取 MD5;
	 * 未登录时没有密钥, 只对报文体取 MD5.
	 */
	public static String generateParams(String body) {
		String key = null;
		try {
			key = MApplication.getInstance().getMySharedPref().getSharePrefString("SignKey");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeByMD5(body + (key == null ? "" : key));
	}
}
