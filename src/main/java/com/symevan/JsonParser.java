package com.symevan;

import com.symevan.utils.JsonUtil;

/**
 * Turns one JSON object (as the EMV kernel returns for each candidate application) into an
 * object of the given class, field by field.
 */
public class JsonParser {

	public Object fromJson(String json, Class clazz) {
		return JsonUtil.parse(json, clazz);
	}
}
