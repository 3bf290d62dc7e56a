/*
 * Leaves the view untouched on failure unless a drawable is given.
 */
package com.alnedex.se.callback;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows the failure drawable, when there is one, in place of the image.
 */
public class SimpleBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

    @Override
    public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
        // BitmapUtils always passes null here, so its failures never change the view.
        if (failedDrawable != null) {
            setDrawable(container, failedDrawable);
        }
    }
}
