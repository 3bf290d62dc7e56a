/*
 * Shows remote images in views by way of an ImageLoader that runs on one Volley request queue and
 * one LruCache of bitmaps, both shared by every instance. The first constructor call builds the
 * queue and the cache under a class lock, and later instances reuse them. display asks the loader
 * for a uri and gives the result to a BitmapLoadCallBack. clearCache and clearMemoryCache empty
 * the shared cache, and clearCache also empties the queue's disk cache.
 */
package com.alnedex.se;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.alnedex.se.callback.BitmapLoadCallBack;
import com.alnedex.se.callback.SimpleBitmapLoadCallBack;
import com.alnedex.se.config.BitmapDisplayConfig;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * Loads image URLs into views through Volley. Bitmaps stay in a memory cache shared by all
 * instances (an eighth of the heap); Volley keeps the downloaded files on disk.
 */
public class BitmapUtils {

    private static RequestQueue sQueue;
    private static LruCache<String, Bitmap> sMemoryCache;

    private final ImageLoader mImageLoader;

    public BitmapUtils(Context context) {
        // The class lock lets only one of several constructors running at once create the queue
        // and the cache.
        synchronized (BitmapUtils.class) {
            if (sQueue == null) {
                // The application context keeps the long-lived queue from holding on to an
                // Activity.
                sQueue = Volley.newRequestQueue(context.getApplicationContext());
                // LruCache takes an int limit, so the eighth of the heap is capped at
                // Integer.MAX_VALUE; a 256 MB heap gives a budget of 32 MB.
                int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
                sMemoryCache = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Counting in bytes makes maxSize a byte budget rather than a count of
                        // entries.
                        return bitmap.getByteCount();
                    }
                };
            }
        }
        mImageLoader = new ImageLoader(sQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return sMemoryCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                sMemoryCache.put(url, bitmap);
            }
        });
    }

    /**
     * Shows the image of uri in the view (ImageView source, else background) once it has loaded.
     * Call on the main thread.
     */
    public <T extends View> void display(final T container, final String uri) {
        display(container, uri, new SimpleBitmapLoadCallBack<T>());
    }

    /**
     * Loads the image of uri and hands it to the callback's setBitmap, or calls its onLoadFailed.
     * Call on the main thread.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        // A uri that StringTools.isEmpty rejects fails at once with a null drawable, which
        // SimpleBitmapLoadCallBack ignores.
        if (StringTools.isEmpty(uri)) {
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        mImageLoader.get(uri, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // A response without a bitmap is ignored, so the view keeps what it shows.
                if (bitmap != null) {
                    callBack.setBitmap(container, bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors also pass a null drawable.
                callBack.onLoadFailed(container, uri, null);
            }
        });
    }

    /**
     * Drops every cached bitmap from memory and the downloaded files from disk.
     */
    public void clearCache() {
        sMemoryCache.evictAll();
        // The queue's cache holds the downloaded files, so this clears disk as well as memory.
        sQueue.getCache().clear();
    }

    /**
     * Drops the bitmap of uri from memory.
     */
    public void clearMemoryCache(String uri, BitmapDisplayConfig config) {
        if (uri != null) {
            // The key comes from ImageLoader.getCacheKey rather than from the raw uri.
            sMemoryCache.remove(ImageLoader.getCacheKey(uri));
        }
    }
}
