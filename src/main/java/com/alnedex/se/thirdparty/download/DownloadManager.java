/*
 * Process-wide singleton that runs HTTP downloads on a fixed thread pool and reports to a listener
 * on the main thread. init must run first: it stores the config and builds the pool that
 * addDownloadTask submits to. addDownloadTask assigns the task's id and uses mRunning to refuse an
 * id already in flight. It then queues a job that streams into a temporary file, renames it onto
 * the target, frees the id and posts success or failure. Start and progress callbacks are posted
 * from inside download as bytes arrive.
 */
package com.alnedex.se.thirdparty.download;

import android.os.Handler;
import android.os.Looper;

import com.alnedex.se.tools.GetFileMD5;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files over HTTP into the configured folder, each saved under the name
 * StringTools.getNameFromUrl(url). A task whose id is already running is not queued again.
 * Listeners are called on the main thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static DownloadManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids of tasks queued or running; changed only under this object's lock, because both callers
     * and worker threads touch it.
     */
    private final HashSet<String> mRunning = new HashSet<String>();
    private DownloadConfig mConfig;
    private ExecutorService mExecutor;
    private int mThreads;

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public synchronized void init(DownloadConfig config) {
        mConfig = config;
        // The pool is rebuilt only when none exists or the size changed: init with 3 then 3 keeps
        // it, 3 then 2 replaces it. shutdown lets jobs already submitted finish but accepts no new
        // ones.
        if (mExecutor == null || mThreads != config.getMaxDownloadThread()) {
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
            mThreads = config.getMaxDownloadThread();
            mExecutor = Executors.newFixedThreadPool(mThreads);
        }
    }

    public synchronized void addDownloadTask(final DownloadTask task, final DownloadListener listener) {
        if (mConfig == null) {
            throw new IllegalStateException("DownloadManager.init was not called");
        }
        DownloadTaskIDCreator creator = mConfig.getDownloadTaskIDCreator();
        String id = creator == null ? null : creator.createId(task);
        // When the creator returns null, the URL's MD5 is used, so every queued task gets a
        // non-null id that replaces any id it had before.
        task.setId(id != null ? id : GetFileMD5.getMD5Str(task.getUrl()));
        // Set.add returns false for an id already present, so adding the same task again while it
        // is queued or running is dropped with no callback.
        if (!mRunning.add(task.getId())) {
            LogTools.d(TAG, "already downloading " + task.getUrl());
            return;
        }
        final File target = new File(mConfig.getDownloadSavePath(), StringTools.getNameFromUrl(task.getUrl()));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(task, target, listener);
                // The id is freed before the result is posted, so a listener that adds the task
                // again from onDownloadFailed is accepted.
                synchronized (DownloadManager.this) {
                    mRunning.remove(task.getId());
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onDownloadSuccessed(task);
                        } else {
                            listener.onDownloadFailed(task);
                        }
                    }
                });
            }
        });
    }

    private boolean download(final DownloadTask task, File target, final DownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadStart(task);
            }
        });
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Bytes go to the target path plus ".tmp", so the target file only appears, complete,
        // through the rename.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any response code but 200 fails the download before a file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogTools.e(TAG, "download " + task.getUrl() + " answered " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long start = System.currentTimeMillis();
            long lastReport = start;
            long finished = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    finished += n;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most once per 500 ms of reading, not once per
                    // 8192-byte buffer.
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        final long size = finished;
                        // Average since the start in bytes per second, e.g. 1,000,000 bytes read
                        // 2,000 ms in gives 500,000.
                        final long speed = finished * 1000 / Math.max(1, now - start);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadUpdated(task, size, speed);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // renameTo signals failure by returning false, not by throwing, and that false becomes
            // the task's failure.
            return temp.renameTo(target);
        } catch (IOException e) {
            LogTools.e(TAG, "download " + task.getUrl() + " failed: " + e);
            return false;
        } finally {
            // After a successful rename the temp path no longer exists, so this only removes a
            // partial file left behind by a failure.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
