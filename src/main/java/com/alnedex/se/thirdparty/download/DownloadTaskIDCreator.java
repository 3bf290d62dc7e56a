/*
 * Returning null makes DownloadManager use the URL's MD5 instead.
 */
package com.alnedex.se.thirdparty.download;

/**
 * Gives a task the id under which the manager tracks it.
 */
public interface DownloadTaskIDCreator {
    String createId(DownloadTask downloadTask);
}
