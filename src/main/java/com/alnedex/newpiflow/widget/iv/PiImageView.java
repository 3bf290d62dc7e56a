/*
 * Clips its drawing to a rounded rectangle inside the padding and, while no bitmap is marked
 * loaded, fills that shape grey before the image is drawn. The clip path is rebuilt on every draw
 * from the current size, radius and corner mode, so the setters only need to invalidate.
 */
package com.alnedex.newpiflow.widget.iv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.alnedex.hwread.dep.R;

/**
 * ImageView with rounded corners (corner_radius, 4dp by default): the two top ones, or all four
 * after setFourCorners(true). Until setLoadBitmapOk(true) the rounded area is filled with a grey
 * placeholder under the image.
 */
public class PiImageView extends ImageView {

	private static final int PLACEHOLDER_COLOR = 0xffe5e5e5;

	private float mCornerRadius;
	private boolean mFourCorners;
	private boolean mLoadBitmapOk;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public PiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		a.recycle();
	}

	public void setFourCorners(boolean fourCorners) {
		// Skips the redraw when the value does not change.
		if (mFourCorners != fourCorners) {
			mFourCorners = fourCorners;
			invalidate();
		}
	}

	public void setLoadBitmapOk(boolean loadBitmapOk) {
		if (mLoadBitmapOk != loadBitmapOk) {
			mLoadBitmapOk = loadBitmapOk;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = mCornerRadius;
		float bottom = mFourCorners ? r : 0;
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mClipPath.reset();
		// The eight radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so a
		// bottom of 0 leaves the lower corners square; e.g. r 12 gives {12,12,12,12,0,0,0,0}.
		mClipPath.addRoundRect(mRect, new float[] {r, r, r, r, bottom, bottom, bottom, bottom}, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		if (!mLoadBitmapOk) {
			canvas.drawColor(PLACEHOLDER_COLOR);
		}
		super.onDraw(canvas);
		// Restores the count saved before clipping, so the clip does not reach later drawing on
		// the same canvas.
		canvas.restoreToCount(save);
	}
}
