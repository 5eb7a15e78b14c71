package com.symevan.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a new object of a plain class from a JSON object, field by field (matching names;
 * int, long, short, double, float, boolean and String fields).
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	/**
	 * @return the filled object, or null when the text is not a JSON object or the class has no
	 *         no-argument constructor
	 */
	public static Object parse(String json, Class clazz) {
		try {
			JSONObject obj = new JSONObject(json);
			Object target = clazz.newInstance();
			for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !obj.has(f.getName()) || obj.isNull(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					Class t = f.getType();
					String n = f.getName();
					if (t == int.class || t == Integer.class) {
						f.set(target, obj.getInt(n));
					} else if (t == long.class || t == Long.class) {
						f.set(target, obj.getLong(n));
					} else if (t == short.class || t == Short.class) {
						f.set(target, (short) obj.getInt(n));
					} else if (t == double.class || t == Double.class) {
						f.set(target, obj.getDouble(n));
					} else if (t == float.class || t == Float.class) {
						f.set(target, (float) obj.getDouble(n));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(target, obj.getBoolean(n));
					} else if (t == String.class) {
						f.set(target, obj.getString(n));
					}
				}
			}
			return target;
		} catch (Exception e) {
			return null;
		}
	}
}
