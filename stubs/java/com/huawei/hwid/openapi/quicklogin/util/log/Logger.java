// Stand-in for the Huawei account SDK's logger (com.huawei.hwid.openapi.quicklogin.util.log.Logger).
package com.huawei.hwid.openapi.quicklogin.util.log;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
