/*
 * Immutable settings that DownloadManager reads through package-private getters. Builder starts
 * from defaults, its setters override them, and build copies the current values into final fields.
 * Setter calls made after a build do not change a config already built.
 */
package com.alnedex.se.thirdparty.download;

import android.content.Context;

/**
 * Where DownloadManager saves files, how many it fetches at once and how it names tasks.
 */
public class DownloadConfig {

    private final String downloadSavePath;
    private final int maxDownloadThread;
    private final DownloadTaskIDCreator downloadTaskIDCreator;

    private DownloadConfig(Builder builder) {
        downloadSavePath = builder.downloadSavePath;
        maxDownloadThread = builder.maxDownloadThread;
        downloadTaskIDCreator = builder.downloadTaskIDCreator;
    }

    String getDownloadSavePath() {
        return downloadSavePath;
    }

    int getMaxDownloadThread() {
        return maxDownloadThread;
    }

    DownloadTaskIDCreator getDownloadTaskIDCreator() {
        return downloadTaskIDCreator;
    }

    public static class Builder {
        private String downloadSavePath;
        private int maxDownloadThread = 1;
        /**
         * Stays null unless set, and DownloadManager then ids each task by the MD5 of its URL.
         */
        private DownloadTaskIDCreator downloadTaskIDCreator;

        /**
         * Files go to the app's cache folder unless setDownloadSavePath says otherwise.
         */
        public Builder(Context context) {
            downloadSavePath = context.getCacheDir().getPath();
        }

        public Builder setDownloadSavePath(String downloadSavePath) {
            this.downloadSavePath = downloadSavePath;
            return this;
        }

        public Builder setMaxDownloadThread(int maxDownloadThread) {
            // Values below 1 are raised to 1, e.g. 0 or -3 becomes 1, so the manager's fixed
            // thread pool always gets a legal size.
            this.maxDownloadThread = Math.max(1, maxDownloadThread);
            return this;
        }

        public Builder setDownloadTaskIDCreator(DownloadTaskIDCreator downloadTaskIDCreator) {
            this.downloadTaskIDCreator = downloadTaskIDCreator;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
