/*
 * Typed read and write helpers over SecuritySharedPreference, each opening the named preference
 * file in MODE_PRIVATE on every call. Each writer takes an editor, sets one key and returns the
 * editor's commit result. Each reader returns the stored value or the supplied default. Short
 * overloads supply a default of an empty string, 0, 0L, 0f, 0.0 or false. Doubles have no slot of
 * their own and are kept as the raw 64 bits of a long.
 */
package com.calnovan.common.shareprefs;

import android.content.Context;

public class SecurityPrefsUtils {

    public static boolean putString(Context context, String preferenceName, String key, String value) {
        // A new SecuritySharedPreference is built on each call, so nothing is cached here between
        // calls.
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String preferenceName, String key, String defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static String getString(Context context, String preferenceName, String key) {
        return getString(context, preferenceName, key, "");
    }

    public static boolean putInt(Context context, String preferenceName, String key, int value) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String preferenceName, String key,int defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static int getInt(Context context, String preferenceName, String key) {
        return getInt(context,preferenceName,key,0);
    }

    /**
     * putLong and the boolean methods call the file parameter name rather than preferenceName; it
     * is the same preference file name.
     */
    public static boolean putLong(Context context,String name, String key, long value) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, name, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context,String preferenceName, String key, long defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static long getLong(Context context,String preferenceName, String key) {
        return getLong(context, preferenceName,key, 0);
    }

    public static boolean putFloat(Context context,String preferenceName, String key, float value) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context,String preferenceName, String key, float defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defValue);
    }

    public static float getFloat(Context context,String preferenceName, String key) {
        return getFloat(context, preferenceName,key, 0);
    }

    /**
     * Stores the IEEE 754 bit pattern via putLong, so 1.5 is saved as 0x3FF8000000000000 and
     * getDouble turns it back into 1.5.
     */
    public static boolean putDouble(Context context, String preferenceName, String key, double value) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        return editor.commit();
    }

    public static double getDouble(Context context, String preferenceName, String key, double defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        // The default is converted to bits too, so a missing key returns defValue unchanged. A key
        // written with putLong is reinterpreted rather than converted, so a stored 1L reads back
        // as 4.9E-324, not 1.0.
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public static double getDouble(Context context, String preferenceName, String key) {
        // The bits of 0.0 are 0, so a missing key reads as 0.0.
        return Double.longBitsToDouble(getLong(context, preferenceName,key, Double.doubleToRawLongBits(0)));
    }

    public static boolean putBoolean(Context context,String name, String key, boolean value) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, name, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context,String name, String key, boolean defValue) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context,String name, String key) {
        return getBoolean(context, name, key, false);
    }

    /**
     * Like the writers, builds its own editor and commits at once, so the removal is not batched
     * with other changes.
     */
    public static boolean remove(Context context,String preferenceName, String key) {
        SecuritySharedPreference preferences = new SecuritySharedPreference(context, preferenceName, Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }
}
