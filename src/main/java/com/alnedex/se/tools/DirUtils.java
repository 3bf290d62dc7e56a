/*
 * Builds cache directory paths as strings, without creating anything on disk. The base is a fixed
 * folder under the external storage root when it is mounted, otherwise the app's internal cache.
 * The Interest image paths are built on top of that base.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DirUtils {

    public static String getDiskCacheDir(Context context) {
        String cachePath;
        // When mounted, the base is the shared external storage root, not the app-specific
        // external cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            File addition = new File(externalCacheDir.getAbsolutePath() + File.separator
                    + "com.alnedex.hwread");
            cachePath = addition.getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static String getInterestImageDir(Context context) {
        return getDiskCacheDir(context) + "/Interest";
    }

    /**
     * The file name comes from StringTools.getNameFromUrl, giving "<base>/Interest/<name>".
     */
    public static String getIntersetImagePathFromUrl(Context context, String url) {
        return getInterestImageDir(context) + "/" + StringTools.getNameFromUrl(url);
    }
}
