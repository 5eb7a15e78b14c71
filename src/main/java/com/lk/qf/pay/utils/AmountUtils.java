package com.lk.qf.pay.utils;

import java.math.BigDecimal;

/**
 * 金额单位换算: 服务器金额以分为单位, 界面以元显示.
 */
public class AmountUtils {

	/**
	 * 分转元, 保留两位小数, 如 "12050" → "120.50"; 空串或 null 按 0 处理.
	 */
	public static String changeFen2Yuan(String fen) {
		if (fen == null || fen.trim().length() == 0) {
			fen = "0";
		}
		return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 元转分, 如 "120.5" → "12050", "360.00" → "36000"; 不足一分的部分四舍五入.
	 */
	public static String changeY2F(String yuan) {
		if (yuan == null || yuan.trim().length() == 0) {
			yuan = "0";
		}
		return new BigDecimal(yuan.trim().replace(",", "")).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
