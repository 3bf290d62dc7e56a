package com.alnedex.se.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Volley's ImageLoader with its cache keys made public, so callers can fill or empty the
 * ImageCache themselves, and clear() to cancel the loads it started.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    private final RequestQueue mQueue;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        mQueue = queue;
    }

    /**
     * The key get(url, listener) stores the bitmap under.
     */
    public static String getCacheKey(String url) {
        return getCacheKey(url, 0, 0);
    }

    /**
     * The key get(url, listener, maxWidth, maxHeight) stores the bitmap under (Volley 1.0.19's
     * form, with the scale type CENTER_INSIDE those calls use).
     */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + ScaleType.CENTER_INSIDE.ordinal() + url;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, String cacheKey) {
        Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
        request.setTag(this);
        return request;
    }

    /**
     * Cancels every image request this loader has queued; their listeners hear nothing more.
     */
    public void clear() {
        mQueue.cancelAll(this);
    }
}
