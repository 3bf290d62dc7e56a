/*
 * Static cache of device facts, filled by two entry points: initScreenSize or reinstallScreenSize
 * for screen metrics, and initDeviceData for id, locale and network. The fields are plain statics,
 * so they read as 0 or null until the matching init has run. They change only when a reset or
 * reinstall method is called again.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with requests and used for layout. imei holds the Android id; mac stays null
 * because Android 6+ no longer reveals the Wi-Fi MAC to apps.
 */
public class DeviceConfig {

    public static String imei;
    public static String mac;
    /** Network type name (NetWorkUtil.netType) at the last resetNetStatus. */
    public static String net;
    /** Locale as language_COUNTRY, e.g. "zh_CN". */
    public static String country;
    public static int StatusBarHeight;

    private static int width;
    private static int height;

    public static void initScreenSize(Context context) {
        // Reads only while a size is still 0, so later calls do nothing; reinstallScreenSize
        // forces a refresh.
        if (width == 0 || height == 0) {
            reinstallScreenSize(context);
        }
    }

    /**
     * Re-reads the screen size, e.g. after a rotation.
     */
    public static void reinstallScreenSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Looks the platform's status bar dimen up by name; when it is absent (id 0),
        // StatusBarHeight keeps its previous value.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            StatusBarHeight = res.getDimensionPixelSize(id);
        }
    }

    public static void initDeviceData(Context context) {
        // The Android id is read once and kept on every later call.
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        resetLanguage(context);
        resetNetStatus(context);
    }

    public static int getDeviceWidth() {
        return width;
    }

    public static int getDeviceHeight() {
        return height;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Language code, e.g. "zh".
     */
    public static String getOsLanguage(Context context) {
        return locale(context).getLanguage();
    }

    /**
     * Language and country, e.g. "zh_CN".
     */
    public static String getOsLocaleLanguage(Context context) {
        Locale locale = locale(context);
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static void resetLanguage(Context context) {
        country = getOsLocaleLanguage(context);
    }

    public static void resetNetStatus(Context context) {
        // Stores the enum constant's name, so net is one of "wifi", "CMNET", "CMWAP" or "noneNet".
        net = NetWorkUtil.getAPNType(context).name();
    }
}
