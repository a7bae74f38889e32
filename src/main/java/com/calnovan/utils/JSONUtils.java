/*
 * Each method first guards its container against null, then calls org.json's opt readers or put.
 * Calls can then be chained, as in getString(getJSONObject(obj, "data"), "name"), with no null
 * checks.
 */
package com.calnovan.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON reads: a missing or malformed value gives null (objects, arrays), "" (strings),
 * 0 (numbers) or the given default (booleans); nothing here throws.
 */
public class JSONUtils {

    public static JSONObject getJSONObject(String json) {
        // Null or empty text gives null before any parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }

    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        // optInt converts numeric strings and truncates doubles, so 3.9 gives 3; any other value
        // gives 0.
        return object == null ? 0 : object.optInt(key);
    }

    public static long getLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key);
    }

    public static boolean getBoolean(JSONObject object, String key, boolean defValue) {
        return object == null ? defValue : object.optBoolean(key, defValue);
    }

    public static void putKeyAndValue(JSONObject object, String key, Object value) {
        // With a null object, the write is dropped without notice.
        if (object == null) {
            return;
        }
        try {
            // A null value removes the key. A null key or a non-finite number makes put throw,
            // which is logged and leaves the object unchanged.
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
