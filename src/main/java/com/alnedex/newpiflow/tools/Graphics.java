/*
 * One static call into WallpaperManagerEx.getBlurBitmap with the platform WallpaperManager. The
 * size check runs first, so an empty or inverted rect never reaches that API.
 */
package com.alnedex.newpiflow.tools;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.util.NoExtAPIException;

public class Graphics {

	/**
	 * The blurred part of the wallpaper under rect, or null for an empty rect, no wallpaper or a
	 * device without the blur API.
	 */
	public static Bitmap getWallpaper(Context context, Rect rect) {
		if (rect.width() <= 0 || rect.height() <= 0) {
			return null;
		}
		try {
			return WallpaperManagerEx.getBlurBitmap(WallpaperManager.getInstance(context), rect);
		} catch (NoExtAPIException e) {
			return null;
		}
	}
}
