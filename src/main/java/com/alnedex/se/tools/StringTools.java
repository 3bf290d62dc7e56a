/*
 * Static string and file helpers: null-tolerant emptiness tests, regex cleaners, URL name
 * extraction, UTF-8 file read and write, and time text. getNameFromUrl trims the extension from
 * getFileNameFromUrl's result, and DownloadManager uses it as the saved file name.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTools {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Drops HTML tags from a paragraph, e.g. "<p>a<b>b</b></p>" gives "ab".
     */
    public static String removeHtmlFlow(String str) {
        if (str == null) {
            return null;
        }
        // Each match runs from a '<' to the next '>', so "a<b", with no closing '>', is left
        // unchanged.
        return str.replaceAll("<[^>]*>", "");
    }

    /**
     * Drops line breaks from a paragraph.
     */
    public static String removeNFlow(String str) {
        if (str == null) {
            return null;
        }
        // Each \r and each \n is removed on its own, so "a\r\nb" becomes "ab".
        return str.replaceAll("[\\r\\n]", "");
    }

    /**
     * The last path segment of a url, e.g. "http://h/a/b.apk" gives "b.apk".
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        // With no '/' present, lastIndexOf gives -1 and the whole string comes back. A query stays
        // attached, e.g. ".../b.png?x=1" gives "b.png?x=1".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The last path segment of a url without its extension, e.g. "http://h/a/b.png" gives "b".
     */
    public static String getNameFromUrl(String url) {
        String name = getFileNameFromUrl(url);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name whose only dot is its first character, such as
        // ".nomedia", whole. Only the last extension is dropped, so "b.tar.gz" gives "b.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean httpJudge(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String getJsonString(String filePath) {
        File file = new File(filePath);
        // A missing file returns null without logging; a path that names a folder fails to open,
        // is logged and also gives null.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogTools.e("StringTools", "read " + filePath + " failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogTools.e("StringTools", e.toString());
                }
            }
        }
    }

    /**
     * Replaces the file's content with json (UTF-8), creating its folder.
     */
    public static void saveJsonStrToFile(String json, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file. Unlike getJsonString, failures propagate to
        // the caller, and a null json writes the text "null".
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Time of a comment relative to now, e.g. "5 minutes ago", in the device language.
     */
    public static String waterwallTime(long tm, Context context) {
        // MINUTE_IN_MILLIS is the smallest unit shown, so spans under a minute are not given in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(tm, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatTime(long tm) {
        // A new SimpleDateFormat per call avoids sharing one, since that class is not thread-safe;
        // the device's default zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(tm));
    }
}
