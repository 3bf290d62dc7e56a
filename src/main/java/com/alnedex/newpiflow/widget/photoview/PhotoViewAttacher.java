/*
 * Keeps three matrices: base fits the drawable into the view, supp holds the user's zoom and pan,
 * and draw is base followed by supp. draw is what the ImageView is given. Gestures change only
 * supp, and each change is passed through checkAndDisplayMatrix. That step re-centres or clamps
 * the photo before the new draw matrix is set. update() rebuilds base and clears supp; it runs
 * when the scale type, the drawable or the view size changes.
 */
package com.alnedex.newpiflow.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan of an ImageView that draws with ScaleType.MATRIX. The drawable is first fitted
 * into the view by the scale type (FIT_CENTER by default); on top of that a pinch zooms between
 * 1 and MAX_SCALE times, a double tap switches between 1 and MID_SCALE, and a drag pans the zoomed
 * photo. While the photo is zoomed the parent (a ViewPager) is kept from taking the drag, until
 * the photo's edge is reached. A single tap is reported with its position in the photo, 0 to 1
 * across and down.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Zoom levels are relative to the fitted size: 1 is fitted, 3 is three times that.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	// 把图片放进控件的矩阵
	private final Matrix mBaseMatrix = new Matrix();
	// 用户的缩放和平移
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused for every draw to avoid allocating a matrix per touch event.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch buffer for Matrix.getValues.
	 */
	private final float[] mValues = new float[9];

	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Replaces any touch listener already on the view, and this listener consumes every event.
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is per event, e.g. 1.05 for a small spread, and is clamped in
						// zoomBy.
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN lets the detector go on to report scrolls, taps and double
				// taps for the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// distanceX is the previous x minus the current x, so the negation moves the photo
				// with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// at the edge the drag goes on to the pager
				RectF rect = getDisplayRect();
				// distanceX < 0 is a drag to the right; if the left edge already sits at or inside
				// 0 after clamping, there is nothing more to show on that side and the pager may
				// take the drag.
				boolean atEdge = (distanceX < 0 && rect.left >= 0)
						|| (distanceX > 0 && rect.right <= viewWidth());
				requestDisallowIntercept(!atEdge);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 0.01 margin absorbs float error: at scale 1 the target is 2 (factor 2); at
				// 1.995 or at 2.5 the target is 1 (factor 0.5 or 0.4).
				float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					// Tap positions outside the photo, in the bands around a fitted photo, give
					// values below 0 or above 1; an empty rect gives 0.
					float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0;
					float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0;
					mPhotoTapListener.onPhotoTap(mImageView, x, y);
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// null, MATRIX and the current type are ignored; MATRIX would leave the attacher with no
		// fit to apply.
		if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	public float getScale() {
		// Only the x scale of supp is read; zoom is always uniform here, so it stands for both
		// axes.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Fits the current drawable into the view again and drops any zoom.
	 */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = viewWidth();
		int viewHeight = viewHeight();
		// Before the first layout the view size is 0, so base stays identity; onLayoutChange calls
		// this again once the size is known.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			switch (mScaleType) {
			case FIT_START:
				fit = Matrix.ScaleToFit.START;
				break;
			case FIT_END:
				fit = Matrix.ScaleToFit.END;
				break;
			case FIT_XY:
				fit = Matrix.ScaleToFit.FILL;
				break;
			// CENTER, CENTER_CROP, CENTER_INSIDE and FIT_CENTER all fall here, so every one of
			// them is fitted like FIT_CENTER.
			default:
				fit = Matrix.ScaleToFit.CENTER;
				break;
			}
			mBaseMatrix.setRectToRect(src, dst, fit);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Keeps the result between 1 and 3: at scale 2.5 a factor of 1.5 is cut to 3/2.5 = 1.2,
		// giving exactly 3.
		factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies supp after base, so zoom and pan are measured in view pixels, not
		// drawable pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			mDisplayRect.setEmpty();
		} else {
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(mDisplayRect);
		}
		return mDisplayRect;
	}

	/**
	 * A photo smaller than the view is centred; a larger one keeps covering it.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		// Each axis is corrected on its own, e.g. a wide photo may be centred vertically while
		// clamped horizontally.
		float dx = offset(rect.left, rect.right, viewWidth());
		float dy = offset(rect.top, rect.bottom, viewHeight());
		mSuppMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Shift along one axis. View 1000 with the photo at 100..700: it fits, so (1000-600)/2-100 =
	 * 100 centres it. With the photo at -800..700 it is larger and the right end is short, so
	 * 1000-700 = 300 closes the gap.
	 */
	private static float offset(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private int viewWidth() {
		// Padding is excluded, matching the content area the image matrix maps into.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int viewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	private void requestDisallowIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// A new gesture lets the pager page only when the photo is not zoomed; more than one
		// pointer always keeps the parent out so a pinch is not taken as a page swipe.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 未放大时交给ViewPager翻页
			requestDisallowIntercept(getScale() > MIN_SCALE + 0.01f);
		} else if (ev.getPointerCount() > 1) {
			requestDisallowIntercept(true);
		}
		// The scale detector runs first, so isInProgress is already current when the gesture
		// detector calls onScroll.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change in size triggers a refit, which also resets the zoom; a move with the same
		// size keeps it.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	public interface OnPhotoTapListener {
		/**
		 * x and y are the tap's place in the photo, from 0 to 1.
		 */
		void onPhotoTap(View view, float x, float y);
	}
}
