package com.elnera.util;

import org.json.JSONObject;

/** Lenient readers: a missing key gives 0 or "". */
public class JsonUtil {
    public static int getInt(JSONObject json, String key) {
        // Also 0 when the value is not a number. A numeric string such as "5" still reads as 5.
        return json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json.optLong(key, 0);
    }

    public static String getStr(JSONObject json, String key) {
        return json.optString(key, "");
    }
}
