/*
 * Leaves both progress calls empty, so a subclass needs only onSuccess and onFailure.
 */
package com.alnedex.se.callback;

/**
 * DownloadCallback for callers that only want the result.
 */
public abstract class SimpleDownloadCallback<T> implements DownloadCallback<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onLoading(String speed, long size, int percent) {
    }
}
