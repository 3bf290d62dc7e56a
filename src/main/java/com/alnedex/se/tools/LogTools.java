/*
 * Static wrappers over android.util.Log. Info and debug output go through one shared switch, while
 * e always writes.
 */
package com.alnedex.se.tools;

import android.util.Log;

import com.alnedex.hwread.dep.BuildConfig;

/**
 * Logging switched on by debug builds or by the server config ("log"). Errors always log.
 */
public class LogTools {

    /**
     * One flag for the whole process: it starts as BuildConfig.DEBUG, and setOPENLOG changes it
     * for every caller.
     */
    private static boolean OPENLOG = BuildConfig.DEBUG;

    public static void setOPENLOG(boolean open) {
        OPENLOG = open;
    }

    public static void showLog(String tag, String msg) {
        if (OPENLOG) {
            // String.valueOf hands Log the text "null" when msg is null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void showLogA(String msg) {
        showLog("piflowA", msg);
    }

    public static void showLogB(String msg) {
        showLog("piflowB", msg);
    }

    public static void showLogR(String msg) {
        showLog("piflowR", msg);
    }

    public static void d(String tag, String msg) {
        if (OPENLOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
