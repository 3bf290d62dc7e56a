/*
 * DownloadManager posts every callback through a Handler on the main looper.
 */
package com.alnedex.se.thirdparty.download;

/**
 * Progress of one DownloadTask, called on the main thread.
 */
public interface DownloadListener {
    void onDownloadStart(DownloadTask downloadTask);

    /**
     * finishedSize is the number of bytes written so far; speed is the average bytes per second
     * since the download began.
     */
    void onDownloadUpdated(DownloadTask downloadTask, long finishedSize, long speed);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadResumed(DownloadTask downloadTask);

    void onDownloadSuccessed(DownloadTask downloadTask);

    void onDownloadCanceled(DownloadTask downloadTask);

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadRetry(DownloadTask downloadTask);
}
