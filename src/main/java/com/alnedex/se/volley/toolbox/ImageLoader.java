/*
 * Subclass of Volley's ImageLoader that tags each request it makes with itself and wraps each
 * listener in a check of mCleared. clear sets that flag and cancels every queued request carrying
 * the tag, so pending results are dropped. The static getCacheKey methods rebuild Volley's key
 * text, letting callers read or put bitmaps under the key Volley will look up.
 */
package com.alnedex.se.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Volley's ImageLoader with its cache keys made public, so callers can fill or empty the
 * ImageCache themselves, and clear() to cancel the loads it started.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    private final RequestQueue mQueue;
    /**
     * Never reset after clear, so every later get on this loader stays silent as well.
     */
    private boolean mCleared;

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
        // For example, url "u" with 100 by 50 gives "#W100#H50#S", then CENTER_INSIDE's ordinal,
        // then "u"; any other scale type gives a different key.
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + ScaleType.CENTER_INSIDE.ordinal() + url;
    }

    /**
     * Every get comes here; after clear() the listener hears nothing, not even an answer Volley
     * has already batched for delivery.
     */
    @Override
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                              ScaleType scaleType) {
        return super.get(requestUrl, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // This also covers isImmediate answers, which Volley delivers synchronously from
                // inside get when the bitmap is already cached.
                if (!mCleared) {
                    listener.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mCleared) {
                    listener.onErrorResponse(error);
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ScaleType scaleType, String cacheKey) {
        Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
        // This tag is what lets clear find this loader's requests through cancelAll.
        request.setTag(this);
        return request;
    }

    /**
     * Cancels every image request this loader has queued; their listeners hear nothing more.
     */
    public void clear() {
        mCleared = true;
        mQueue.cancelAll(this);
    }
}
