/*
 * Builds a per-purpose path under the app's cache storage.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BitmapCommonUtils {

    /**
     * The app's external cache folder when storage is mounted, else its internal one, plus
     * File.separator and uniqueName, e.g. ".../cache/config".
     */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reports mounted, so the internal
        // cache folder is the fallback in both cases.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getPath() + File.separator + uniqueName;
    }
}
