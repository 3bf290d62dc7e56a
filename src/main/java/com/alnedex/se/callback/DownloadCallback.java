/*
 * Declares the progress and completion calls of a request whose result has type T.
 */
package com.alnedex.se.callback;

/**
 * Result of an asynchronous request: onStart and onLoading report progress, then exactly one of
 * onSuccess or onFailure ends it.
 */
public interface DownloadCallback<T> {
    void onStart();

    void onLoading(String speed, long size, int percent);

    void onSuccess(T t);

    void onFailure(String msg);
}
