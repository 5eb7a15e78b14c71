package com.lk.qf.pay.utils;

import java.math.BigDecimal;

/**
 * 金额显示
 */
public class AmountUtil {

	/**
	 * 保留两位小数 (四舍五入), 如 100.5f → "100.50".
	 */
	public static String KeepTwo(float amount) {
		return new BigDecimal(Float.toString(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
