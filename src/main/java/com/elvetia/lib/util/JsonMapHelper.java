package com.elvetia.lib.util;

import com.elvetia.lib.FOSError;
import com.elvetia.lib.FOSKeys;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed reads from the SDK's Map&lt;String, Object&gt; config and result maps, and the two result
 * shapes the SDK reports: an error map and a parsed-response map.
 */
public final class JsonMapHelper {

    private JsonMapHelper() {
    }

    /**
     * The value's text, or defaultValue when the map or the value is missing.
     */
    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /**
     * A number is taken as is; text is parsed. Missing or unreadable values give defaultValue.
     */
    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                FOSAWLogger.logE("not an int: " + key + "=" + value);
            }
        }
        return defaultValue;
    }

    /**
     * A Boolean is taken as is; the text "true"/"false" (any case) is parsed. Anything else gives
     * defaultValue.
     */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * A result map holding only the error, under "error".
     */
    public static Map<String, Object> errorMap(FOSError error) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FOSKeys.KEY_ERROR, error);
        return map;
    }

    /**
     * The server's answer as a result map: the parsed object under "jsonObject" and the text under
     * "rawJSONString". Text that is not a JSON object gives the error map of 1007.
     */
    public static Map<String, Object> parseJson(String jsonString) {
        if (jsonString == null) {
            return errorMap(new FOSError(FOSError.FOS_ERROR_BAD_JSON));
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(FOSKeys.KEY_JSON_OBJECT, jsonObject);
            map.put(FOSKeys.KEY_JSON_STRING, jsonString);
            return map;
        } catch (JSONException e) {
            FOSAWLogger.logE(e.getMessage());
            return errorMap(new FOSError(FOSError.FOS_ERROR_BAD_JSON));
        }
    }
}
