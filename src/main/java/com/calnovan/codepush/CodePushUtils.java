package com.calnovan.codepush;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CodePushUtils {

    public static String appendPathComponent(String basePath, String appendPathComponent) {
        return new File(basePath, appendPathComponent).getAbsolutePath();
    }

    public static JSONObject getJsonObjectFromFile(String filePath) throws IOException {
        String content = readFileToString(filePath);
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            throw new CodePushMalformedDataException(filePath, e);
        }
    }

    public static void writeJsonToFile(JSONObject json, String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void setJSONValueForKey(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new CodePushUnknownException("Unable to set value " + value + " for key " + key + " to JSONObject", e);
        }
    }

    public static void logBundleUrl(String path) {
        Timber.i("Loading JS bundle from \"%s\"", path);
    }

    public static JSONObject convertReadableToJsonObject(ReadableMap map) {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        try {
            while (it.hasNextKey()) {
                String key = it.nextKey();
                switch (map.getType(key)) {
                    case Map:
                        json.put(key, convertReadableToJsonObject(map.getMap(key)));
                        break;
                    case Array:
                        json.put(key, convertReadableToJsonArray(map.getArray(key)));
                        break;
                    case String:
                        json.put(key, map.getString(key));
                        break;
                    case Number:
                        json.put(key, map.getDouble(key));
                        break;
                    case Boolean:
                        json.put(key, map.getBoolean(key));
                        break;
                    case Null:
                        json.put(key, JSONObject.NULL);
                        break;
                }
            }
        } catch (JSONException e) {
            throw new CodePushUnknownException("Error converting ReadableMap to JSONObject", e);
        }
        return json;
    }

    private static JSONArray convertReadableToJsonArray(ReadableArray arr) throws JSONException {
        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < arr.size(); i++) {
            switch (arr.getType(i)) {
                case Map:
                    jsonArr.put(convertReadableToJsonObject(arr.getMap(i)));
                    break;
                case Array:
                    jsonArr.put(convertReadableToJsonArray(arr.getArray(i)));
                    break;
                case String:
                    jsonArr.put(arr.getString(i));
                    break;
                case Number:
                    jsonArr.put(arr.getDouble(i));
                    break;
                case Boolean:
                    jsonArr.put(arr.getBoolean(i));
                    break;
                case Null:
                    jsonArr.put(JSONObject.NULL);
                    break;
            }
        }
        return jsonArr;
    }

    private static String readFileToString(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
