package com.lk.qf.pay.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * JSON 工具
 */
public class JUtil {

	/** map 转 JSON 字符串, 与请求报文 REQ_BODY 的写法一致 (null 值也写出) */
	public static String toJsonString(Map<String, ?> map) {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(map);
	}
}
