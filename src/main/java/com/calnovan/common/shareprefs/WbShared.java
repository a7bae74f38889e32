/*
 * Forwards typed get, put and remove calls to SecurityPrefsUtils unchanged, and adds default-value
 * overloads and two preference file names. WB_APP names the app-wide file that WbSharedUtil writes
 * to. WB_USER names a per-user file whose suffix setPreferenceNameExtra sets. Both names are plain
 * static fields, so every caller gets their value at the moment of the call.
 */
package com.calnovan.common.shareprefs;

import android.content.Context;

public class WbShared {

    /**
     * App-wide preference file name; WbSharedUtil passes it on every call.
     */
    public static String WB_APP ="app_security_prefs";
    /**
     * Mutable: setPreferenceNameExtra replaces it, so reads before and after that call go to
     * different files.
     */
    public static String WB_USER ="user_security_prefs";

    /**
     * Always rebuilds from the base literal, so "42" gives user_security_prefs_42 and a later "7"
     * gives user_security_prefs_7, not a chained suffix. Values saved under the earlier name stay
     * in that file.
     */
    public static void setPreferenceNameExtra(String name){
        WB_USER = "user_security_prefs_"+name;
    }

    public static boolean putString(Context context, String preferenceName, String key, String value) {
        return SecurityPrefsUtils.putString(context, preferenceName, key, value);
    }

    public static String getString(Context context, String preferenceName, String key, String defValue) {
        return SecurityPrefsUtils.getString(context, preferenceName, key, defValue);
    }

    public static String getString(Context context, String preferenceName, String key) {
        // An absent string comes back as "" rather than null.
        return getString(context, preferenceName, key, "");
    }

    public static boolean putInt(Context context, String preferenceName, String key, int value) {
        return SecurityPrefsUtils.putInt(context, preferenceName, key, value);
    }

    public static int getInt(Context context, String preferenceName, String key,int defValue) {
        return SecurityPrefsUtils.getInt(context, preferenceName, key,defValue);
    }

    public static int getInt(Context context, String preferenceName, String key) {
        return getInt(context,preferenceName,key,0);
    }

    public static boolean putLong(Context context,String name, String key, long value) {
        return SecurityPrefsUtils.putLong(context, name, key, value);
    }

    public static long getLong(Context context,String preferenceName, String key, long defValue) {
        return SecurityPrefsUtils.getLong(context, preferenceName, key, defValue);
    }

    public static long getLong(Context context,String preferenceName, String key) {
        return getLong(context,preferenceName,key, 0);
    }

    public static boolean putFloat(Context context,String preferenceName, String key, float value) {
        return SecurityPrefsUtils.putFloat(context, preferenceName, key, value);
    }

    public static float getFloat(Context context,String preferenceName, String key, float defValue) {
        return SecurityPrefsUtils.getFloat(context, preferenceName,key, defValue);
    }

    public static float getFloat(Context context,String preferenceName, String key) {
        return getFloat(context,preferenceName,key, 0);
    }

    public static boolean putDouble(Context context,String preferenceName, String key, double value) {
        return SecurityPrefsUtils.putDouble(context, preferenceName, key, value);
    }

    public static double getDouble(Context context,String preferenceName, String key, double defValue) {
        // Reads the raw bits straight from SecurityPrefsUtils.getLong instead of its getDouble.
        // The conversion is the same, and defValue goes in as bits, so a missing key returns it
        // unchanged.
        return Double.longBitsToDouble(SecurityPrefsUtils.getLong(context, preferenceName,key, Double.doubleToRawLongBits(defValue)));
    }

    public static double getDouble(Context context,String preferenceName, String key) {
        // The bits of 0.0 are 0, so an absent key reads as 0.0.
        return Double.longBitsToDouble(getLong(context, preferenceName, key, Double.doubleToRawLongBits(0)));
    }

    public static boolean putBoolean(Context context,String name, String key, boolean value) {
        return SecurityPrefsUtils.putBoolean(context, name, key, value);
    }

    public static boolean getBoolean(Context context,String name, String key) {
        return getBoolean(context,name,key,false);
    }

    public static boolean getBoolean(Context context,String name, String key,boolean defValue) {
        return SecurityPrefsUtils.getBoolean(context,name,key,defValue);
    }

    /**
     * The deletion goes through its own commit in SecurityPrefsUtils.
     */
    public static boolean remove(Context context,String preferenceName, String key) {
        return SecurityPrefsUtils.remove(context, preferenceName,key);
    }
}
