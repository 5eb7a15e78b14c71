package com.lk.qf.pay.utils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付参数签名串
 */
public class SignUtils {

	/**
	 * 按 map 的迭代顺序拼成 key1=value1&key2=value2 (null 值记为空串), encoding 为 true 时值做 UTF-8 URL 编码.
	 */
	public static void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
		boolean first = true;
		for (Map.Entry<String, String> entry : payParams.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(entry.getKey()).append('=');
			if (encoding) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sb.append(value);
		}
	}
}
