/*
 * Two animators drive all drawing. An endless rotation sets mRotationAngle from attach until
 * splashAndDisappear cancels it, and then a one-shot splash animator sets mSplashFraction. Each
 * update only stores its value and invalidates, and onDraw builds the frame from those two fields.
 * The rotation keeps its last angle, so the closing circles start where the turning stopped.
 */
package com.alnedex.newpiflow.userguide.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Splash: small circles in circleColors turn around the centre on the splash background until
 * splashAndDisappear. Then, over splashDuration, they close in to one circle of singleCircleColor
 * and a hole opens from the centre until the background is gone; the listener hears the start,
 * each step (0 to 1) and the end. With removeFromParentOnEnd the view leaves its parent before
 * onEnd.
 */
public class SplashView extends View {

	private boolean mRemoveFromParentOnEnd = true;
	private int mSplashBackgroundColor = 0xffffffff;
	private int mSingleCircleColor = 0xff00ffff;
	private int mRotationRadius = 90;
	private int mCircleRadius = 18;
	private int mRotationDuration = 1200;
	private int mSplashDuration = 1200;
	private int[] mCircleColors = {0xffff9600, 0xff02d1ac, 0xffffd200, 0xff00c6ff, 0xffff3891, 0xff00fc00};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ValueAnimator mRotationAnimator;
	private ValueAnimator mSplashAnimator;
	private float mRotationAngle;
	// 0 到 1: 前半段小圆收拢, 后半段中间开洞
	private float mSplashFraction;

	public SplashView(Context context) {
		super(context);
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
	}

	public void setRemoveFromParentOnEnd(boolean removeFromParentOnEnd) {
		mRemoveFromParentOnEnd = removeFromParentOnEnd;
	}

	public void setSplashBackgroundColor(int color) {
		mSplashBackgroundColor = color;
	}

	public void setSingleCircleColor(int color) {
		mSingleCircleColor = color;
	}

	public void setRotationRadius(int px) {
		mRotationRadius = px;
	}

	public void setCircleRadius(int px) {
		mCircleRadius = px;
	}

	public void setRotationDuration(int ms) {
		mRotationDuration = ms;
	}

	public void setSplashDuration(int ms) {
		mSplashDuration = ms;
	}

	public void setCircleColors(int[] colors) {
		mCircleColors = colors;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Once the splash has begun, a re-attach does not start the turning again.
		if (mSplashAnimator == null) {
			startRotation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mRotationAnimator != null) {
			mRotationAnimator.cancel();
		}
	}

	private void startRotation() {
		// The duration is read here, on attach, so setRotationDuration must be called before the
		// view is attached.
		mRotationAnimator = ValueAnimator.ofFloat(0, 360);
		mRotationAnimator.setDuration(mRotationDuration);
		mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mRotationAnimator.setInterpolator(new LinearInterpolator());
		mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRotationAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mRotationAnimator.start();
	}

	public void splashAndDisappear(final ISplashListener listener) {
		if (mRotationAnimator != null) {
			mRotationAnimator.cancel();
		}
		mSplashAnimator = ValueAnimator.ofFloat(0, 1);
		mSplashAnimator.setDuration(mSplashDuration);
		mSplashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The same fraction goes to onDraw and to the listener, so the listener's 0.5 is
				// the moment the small circles meet in the centre.
				mSplashFraction = animation.getAnimatedFraction();
				invalidate();
				if (listener != null) {
					listener.onUpdate(mSplashFraction);
				}
			}
		});
		mSplashAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view leaves its parent before onEnd, so a listener already sees it removed.
				if (mRemoveFromParentOnEnd && getParent() instanceof ViewGroup) {
					((ViewGroup) getParent()).removeView(SplashView.this);
				}
				if (listener != null) {
					listener.onEnd();
				}
			}
		});
		mSplashAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float holeRadius = 0;
		if (mSplashFraction > 0.5f) {
			// Example for a 600 by 800 view: cx is 300, cy is 400 and the corner distance is 500.
			// At fraction 0.75 the hole radius is 0.25 * 2 * 500 = 250, and it reaches 500 at
			// fraction 1.
			holeRadius = (mSplashFraction - 0.5f) * 2 * (float) Math.hypot(cx, cy);
		}
		// background drawn as a ring, the hole in it grows
		float outer = (float) Math.hypot(cx, cy);
		mBackgroundPaint.setColor(mSplashBackgroundColor);
		// A stroke is centred on its circle, so a width of outer minus hole, drawn at the middle
		// radius, covers exactly the band from hole to outer. Up to fraction 0.5 that band is 0 to
		// 500 in the example, which is the whole view out to its corners.
		mBackgroundPaint.setStrokeWidth(outer - holeRadius);
		canvas.drawCircle(cx, cy, holeRadius + (outer - holeRadius) / 2, mBackgroundPaint);

		if (mSplashFraction < 0.5f) {
			// The turning radius falls linearly to zero at fraction 0.5; with the default 90 it is
			// 45 at fraction 0.25.
			float radius = mRotationRadius * (1 - mSplashFraction * 2);
			int count = mCircleColors == null ? 0 : mCircleColors.length;
			for (int i = 0; i < count; i++) {
				// The circles are spread evenly: six colours sit 60 degrees apart, all offset by
				// the current rotation angle.
				double angle = Math.toRadians(mRotationAngle + 360f * i / count);
				mPaint.setColor(mCircleColors[i]);
				canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)),
						mCircleRadius, mPaint);
			}
		}
		// From fraction 0.4 the single circle is drawn over the small ones. Past 0.5 it shrinks by
		// the hole radius, and it stops once the hole reaches mCircleRadius; with the 500 example
		// and radius 18, that happens at fraction 0.518.
		if (mSplashFraction > 0.4f && holeRadius < mCircleRadius) {
			mPaint.setColor(mSingleCircleColor);
			canvas.drawCircle(cx, cy, mCircleRadius - holeRadius, mPaint);
		}
	}

	public interface ISplashListener {
		void onStart();

		void onUpdate(float completionFraction);

		void onEnd();
	}
}
