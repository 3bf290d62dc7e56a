/*
 * An IntentService, so onHandleIntent runs on a worker thread, one intent after another. It builds
 * the target path from the disk cache folder and the URL's file name, and returns early when the
 * file already exists. Otherwise download() writes to a .tmp file beside the target and renames it
 * only after the whole body is written. A failure is reported by a short toast posted to the main
 * thread.
 */
package com.alnedex.newpiflow.service;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

/**
 * Downloads the APK at the "hardAdUrl" extra into the disk cache folder "appCache", under the file
 * name of the URL, where the detail page and its ad rows look for it. One download at a time; the
 * file appears only once complete.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("hardAdUrl");
        if (StringTools.isEmpty(url)) {
            return;
        }
        File file = new File(BitmapCommonUtils.getDiskCacheDir(this, "appCache" + File.separator)
                + StringTools.getFileNameFromUrl(url));
        // An earlier finished download is never fetched again, and a partial one never carries the
        // final name.
        if (file.exists()) {
            return;
        }
        LogTools.d(TAG, "download " + url + " to " + file);
        if (!download(url, file)) {
            // The runnable may run after onHandleIntent has returned and the service has stopped,
            // so it uses the application context.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.downloadservice_download_error,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private boolean download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // In milliseconds: 15 s to connect and 30 s of silence allowed while reading.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as failure; the finally block still cleans up.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so every byte is on disk, and set to null so the finally
            // block does not close it a second time.
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            LogTools.e(TAG, "download failed: " + e);
            return false;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename tmp no longer exists, so this only removes a partial file
            // left by a failure.
            tmp.delete();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
