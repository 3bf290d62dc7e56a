// Stand-in for the Huawei device SDK's com.huawei.android.app.WallpaperManagerEx (blurred wallpaper crop).
package com.huawei.android.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class WallpaperManagerEx {

    /**
     * The part of the wallpaper under the given screen rect, blurred by scaling it down and up
     * again; null when there is no wallpaper or the rect is empty.
     */
    public static Bitmap getBlurBitmap(WallpaperManager wallpaperManager, Rect rect) {
        Drawable wallpaper = wallpaperManager.getDrawable();
        if (wallpaper == null || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        int width = wallpaper.getIntrinsicWidth() > 0 ? wallpaper.getIntrinsicWidth() : rect.right;
        int height = wallpaper.getIntrinsicHeight() > 0 ? wallpaper.getIntrinsicHeight() : rect.bottom;
        Bitmap crop = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        canvas.translate(-rect.left, -rect.top);
        wallpaper.setBounds(0, 0, width, height);
        wallpaper.draw(canvas);
        Bitmap small = Bitmap.createScaledBitmap(crop, Math.max(1, rect.width() / 8), Math.max(1, rect.height() / 8), true);
        return Bitmap.createScaledBitmap(small, rect.width(), rect.height(), true);
    }
}
