/*
 * Paints a bitmap through a BitmapShader, so a single drawRoundRect both draws the image and
 * rounds it. A local matrix maps the bitmap onto the bounds and is rebuilt whenever the bounds or
 * the scale type change. mDrawRect holds the area the rounded shape covers. The radius starts at
 * 0, so the corners stay square until setCornerRadius is called.
 */
package com.alnedex.newpiflow.widget.iv;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap into its bounds with rounded corners: all four, or with setFourCorners(false)
 * only the top two. The bitmap is placed by the scale type: CENTER_CROP fills the bounds and
 * cuts off what is over, FIT_CENTER fits it whole, anything else stretches it to the bounds.
 */
public class RoundedDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final BitmapShader mShader;
	private final Matrix mMatrix = new Matrix();
	private final RectF mBitmapRect;
	private final RectF mDrawRect = new RectF();
	private final RectF mBottomRect = new RectF();
	private float mCornerRadius;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
	private boolean mFourCorners = true;

	public RoundedDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setShader(mShader);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return new RoundedDrawable(bitmap);
	}

	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		invalidateSelf();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType == null ? ImageView.ScaleType.FIT_XY : scaleType;
		// Applies the current bounds at once, so changing the type after setBounds takes effect
		// without waiting for a bounds change.
		updateMatrix(getBounds());
		invalidateSelf();
	}

	/**
	 * false rounds only the two top corners.
	 */
	public void setFourCorners(boolean fourCorners) {
		mFourCorners = fourCorners;
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateMatrix(bounds);
	}

	private void updateMatrix(Rect bounds) {
		RectF dst = new RectF(bounds);
		mMatrix.reset();
		if (mScaleType == ImageView.ScaleType.CENTER_CROP) {
			// The larger ratio covers both sides; e.g. a 100x50 bitmap in 200x200 bounds gets
			// scale max(2, 4) = 4, becomes 400x200 and shifts by (200 - 400) / 2 = -100 so that
			// its middle shows.
			float scale = Math.max(dst.width() / mBitmapRect.width(), dst.height() / mBitmapRect.height());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(dst.left + (dst.width() - mBitmapRect.width() * scale) / 2,
					dst.top + (dst.height() - mBitmapRect.height() * scale) / 2);
			mDrawRect.set(dst);
		} else if (mScaleType == ImageView.ScaleType.FIT_CENTER) {
			mMatrix.setRectToRect(mBitmapRect, dst, Matrix.ScaleToFit.CENTER);
			// Here the round rect follows the fitted image rather than the bounds; the same bitmap
			// in 200x200 becomes 200x100 starting at top 50, and its corners are rounded there.
			mMatrix.mapRect(mDrawRect, mBitmapRect);
		} else {
			mMatrix.setRectToRect(mBitmapRect, dst, Matrix.ScaleToFit.FILL);
			mDrawRect.set(dst);
		}
		mShader.setLocalMatrix(mMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mPaint);
		if (!mFourCorners && mCornerRadius > 0) {
			// 下面两个角画成直角
			mBottomRect.set(mDrawRect.left, Math.max(mDrawRect.top, mDrawRect.bottom - mCornerRadius),
					mDrawRect.right, mDrawRect.bottom);
			canvas.drawRect(mBottomRect, mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reports translucent because the cut corners are left transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
