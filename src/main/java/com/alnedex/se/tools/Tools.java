/*
 * Every getter and setter goes to one private SharedPreferences file, opened by name on each call;
 * the overloads differ only in value type.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file.
 */
public class Tools {

    private static final String PREFS_NAME = "piflow_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getInformain(String key, String defValue, Context context) {
        // SharedPreferences throws ClassCastException when a key holds another type, so a key must
        // always be read with the overload it was written with, e.g. "theme" as an int.
        return prefs(context).getString(key, defValue);
    }

    public static int getInformain(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLongInformain(String key, long defValue, Context context) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean getBooleanInformain(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setInformain(String key, String value, Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setInformain(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setInformain(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setBooleaninformain(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
