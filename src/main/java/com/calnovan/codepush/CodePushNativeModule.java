package com.calnovan.codepush;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Exposed to JavaScript as "CodePush": the app version and the installed update package.
 */
public class CodePushNativeModule extends ReactContextBaseJavaModule {

    private final CodePush mCodePush;
    private final CodePushUpdateManager mUpdateManager;

    public CodePushNativeModule(ReactApplicationContext reactContext, CodePush codePush, CodePushUpdateManager codePushUpdateManager) {
        super(reactContext);
        mCodePush = codePush;
        mUpdateManager = codePushUpdateManager;
    }

    @Override
    public String getName() {
        return "CodePush";
    }

    /** Resolves {appVersion, packageHash}; packageHash is null when no update is installed. */
    @ReactMethod
    public void getConfiguration(Promise promise) {
        WritableMap configuration = Arguments.createMap();
        configuration.putString("appVersion", mCodePush.getAppVersion());
        configuration.putString("packageHash", mUpdateManager.getCurrentPackageHash());
        promise.resolve(configuration);
    }

    /** Resolves the installed package's metadata (name, md5, bundlePath, ...) or null. */
    @ReactMethod
    public void getCurrentPackage(Promise promise) {
        JSONObject currentPackage = mUpdateManager.getCurrentPackage();
        promise.resolve(currentPackage == null ? null : toWritableMap(currentPackage));
    }

    private static WritableMap toWritableMap(JSONObject json) {
        WritableMap map = Arguments.createMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == null || value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}
