/*
 * Stores app-wide settings in the WB_APP preference file through WbShared, with typed setters and
 * getters keyed by the string constants below. JSON objects are saved as their toString text and
 * parsed back with JSONUtils.getJSONObject on read. The setters return nothing, so the commit
 * result from WbShared is not passed on.
 */
package com.calnovan.common.shareprefs;

import android.content.Context;

import com.calnovan.utils.JSONUtils;

import org.json.JSONObject;

public class WbSharedUtil {

    /**
     * These are key names; LAUNCH_APP_TIME_NODE is used by the launch-time accessors below.
     */
    public static final String SERVER_SSL_CERTIFICATE="server_ssl_certificate";
    public static final String SERVER_SSL_CERTIFICATE_SYNC_TAG="server_ssl_certificate_sync_tag";
    public  final static String APP_VERSION_CODE="app_version_code";
    public final static String LEGAL_HOST_NAMES_VERIFIER="legal_host_names_verifier";
    public final static String SSL_CER_DECRYPT_SHA256= "ssl_cer_decrypt_sha256";
    public final static String SSL_CER_ENCRYPT_SHA256= "ssl_cer_encrypt_sha256";
    public final static String CURRENT_APP_BUILD_MODEL= "current_app_build_model";
    public final static String LAUNCH_APP_TIME_NODE= "launch_app_time_node";
    public final static String CHECK_TIME_INTERVAL_NAME = "check_time_interval_name";

    public static void setBundleJson(Context context, String key, JSONObject value){
        // A null object is saved as "" rather than skipping the write, so it overwrites any
        // earlier JSON under the key.
        if (value!=null){
            WbShared.putString(context,WbShared.WB_APP,key,value.toString());
        }else {
            WbShared.putString(context, WbShared.WB_APP, key, "");
        }
    }

    public static JSONObject getBundleJson(Context context, String key) {
        // A missing key reads as "" and goes to JSONUtils.getJSONObject, so absent and cleared
        // keys follow the same path.
        return JSONUtils.getJSONObject(WbShared.getString(context, WbShared.WB_APP, key));
    }

    public static void setComJson(Context context, String key, JSONObject value){
        // Uses the same storage as setBundleJson: both write to WB_APP, so a key is visible
        // through either pair of methods.
        if (value!=null){
            WbShared.putString(context,WbShared.WB_APP, key,value.toString());
        }else {
            WbShared.putString(context, WbShared.WB_APP, key, "");
        }
    }

    public static JSONObject getComJson(Context context, String key) {
        return JSONUtils.getJSONObject(WbShared.getString(context, WbShared.WB_APP, key));
    }

    public static void setComString(Context context, String key, String value){
        WbShared.putString(context, WbShared.WB_APP,key,value);
    }

    public static String getComString(Context context, String key) {
        return WbShared.getString(context, WbShared.WB_APP,key);
    }

    public static void setComLong(Context context, String key, Long value){
        // value is unboxed to long, so it must not be null.
        WbShared.putLong(context, WbShared.WB_APP,key,value);
    }

    public static Long getComLong(Context context, String key) {
        // A missing key yields 0, boxed into a Long.
        return WbShared.getLong(context, WbShared.WB_APP,key);
    }

    public static String getLaunchAppTimeNode(Context context){
        // The time node is kept as a string, and a missing one reads as "".
        return getComString(context,LAUNCH_APP_TIME_NODE);
    }

    public static void setLaunchAppTimeNode(Context context, String value){
        setComString(context,LAUNCH_APP_TIME_NODE,value);
    }


    public static void remove(Context context, String key){
        WbShared.remove(context, WbShared.WB_APP,key);
    }


    public static void setComInt(Context context, String key, int value){
        WbShared.putInt(context,WbShared.WB_APP, key, value);
    }

    public static int getComInt(Context context, String key){
        return WbShared.getInt(context, WbShared.WB_APP,key);
    }


    public static void setComBoolean(Context context, String key, boolean value){
        WbShared.putBoolean(context, WbShared.WB_APP,key,value);
    }

    public static boolean getComBoolean(Context context, String key) {
        return WbShared.getBoolean(context, WbShared.WB_APP,key);
    }

    public static boolean getComBoolean(Context context, String key, boolean defValue) {
        return WbShared.getBoolean(context, WbShared.WB_APP,key,defValue);
    }
}
