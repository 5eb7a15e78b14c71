/*
 * Wraps one shared Gson instance for turning JSON text into objects and objects into JSON. A
 * JsonSyntaxException is logged through Logger and turns into a null result instead of being
 * thrown.
 */
package com.lk.qf.pay.tool;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GSONUtils {
    private static final String TAG = GSONUtils.class.getSimpleName();
    public static Gson gson = new Gson();
    public static <T> T parseJson(Class<T> clazz, String json) {
        T bean = null;
        try {
            bean = gson.fromJson(json , clazz);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, e.getMessage());
        }
        return bean;
    }
    public static String toJson(Object src) {
        String json = null;
        try {
            json = gson.toJson(src);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, e.getMessage());
        }
        return json;
    }
}
