/*
 * Sets a loaded bitmap on the view through setDrawable and leaves the failure handling to
 * subclasses.
 */
package com.alnedex.se.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Receives the outcome of a BitmapUtils load for one view.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);

    public void setBitmap(T container, Bitmap bitmap) {
        // Wrapping the bitmap with the view's resources gives it the display density.
        setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    protected void setDrawable(T container, Drawable drawable) {
        // An ImageView gets the image as its source; any other view gets it as its background.
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackgroundDrawable(drawable);
        }
    }
}
