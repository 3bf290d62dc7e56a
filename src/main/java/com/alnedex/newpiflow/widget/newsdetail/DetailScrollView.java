/*
 * A ScrollView that, when allowed, lets an upward drag at the bottom pull the content up by half
 * the finger's travel, and on release reports whether the pull went far enough. dispatchTouchEvent
 * tracks the drag before the normal scroll code sees it, and swallows the moves and the release
 * once a pull has begun. setEnableScroll(false) stops touch scrolling and turns scroll changes
 * into onScrollChange(false).
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view of an article page. After a failed load (canMoveUp) an upward pull at the bottom
 * is followed: its start calls onStartMoveUpCallBack, and letting go past MOVE_UP_DISTANCE dp
 * calls onMoveUpCallBack so that the page loads again. Once the content is shown, reaching its
 * bottom calls onScrollBottom.
 */
public class DetailScrollView extends ScrollView {

	private static final float MOVE_UP_DISTANCE = 40;
	// 上拉时内容只跟随手指移动距离的一半
	private static final float MOVE_UP_RATIO = 0.5f;

	private MoveUpCallBack mMoveUpCallBack;
	private boolean canMoveUp;
	private boolean netError;
	private boolean mHasImage = true;
	private boolean contentShow;
	private boolean enableScroll = true;

	/**
	 * -1 marks that no finger position is known, so a move that arrives without a down starts from
	 * its own position.
	 */
	private float mLastY = -1;
	private float mMoveUpDistance;
	private boolean mMoveUpStarted;
	/**
	 * The 40 dp threshold in pixels; e.g. 120 px at density 3.
	 */
	private final int mMoveUpThreshold;

	public DetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMoveUpThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				MOVE_UP_DISTANCE, context.getResources().getDisplayMetrics());
	}

	public void setmMoveUpCallBack(MoveUpCallBack moveUpCallBack) {
		this.mMoveUpCallBack = moveUpCallBack;
	}

	public void setCanMoveUp(boolean canMoveUp) {
		this.canMoveUp = canMoveUp;
	}

	public void setNetError(boolean netError) {
		this.netError = netError;
	}

	public void setmHasImage(boolean hasImage) {
		this.mHasImage = hasImage;
	}

	public void setContentShow(boolean contentShow) {
		this.contentShow = contentShow;
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	/**
	 * Ends a pull that is under way and puts the content back in place.
	 */
	public void resetMoveUpState() {
		mLastY = -1;
		mMoveUpDistance = 0;
		mMoveUpStarted = false;
		View child = getChildAt(0);
		if (child != null) {
			child.setTranslationY(0);
		}
	}

	private boolean isBottom() {
		View child = getChildAt(0);
		// With no child, the view counts as being at its bottom.
		return child == null || getScrollY() + getHeight() >= child.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetMoveUpState();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getY();
			}
			float deltaY = mLastY - ev.getY();
			mLastY = ev.getY();
			// A pull under way follows the finger both ways until it is back at 0, since the
			// distance is clamped there; a new pull starts only on an upward move at the bottom.
			if (canMoveUp && (mMoveUpDistance > 0 || (deltaY > 0 && isBottom()))) {
				mMoveUpDistance = Math.max(0, mMoveUpDistance + deltaY);
				if (!mMoveUpStarted && mMoveUpDistance > 0) {
					mMoveUpStarted = true;
					// the children lose the gesture, so no click follows the pull
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (mMoveUpCallBack != null) {
						mMoveUpCallBack.onStartMoveUpCallBack();
					}
				}
				View child = getChildAt(0);
				if (child != null) {
					// e.g. a 200 px finger pull shifts the child up 100 px.
					child.setTranslationY(-mMoveUpDistance * MOVE_UP_RATIO);
				}
				// Consumed, so the scroll view does not scroll by this move as well.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before resetMoveUpState zeroes the pull state.
			boolean pulled = mMoveUpStarted;
			// Compares the content's shift, not the finger's travel: at density 3 the child must
			// move 120 px, which takes a 240 px drag.
			boolean moveUp = mMoveUpDistance * MOVE_UP_RATIO >= mMoveUpThreshold;
			resetMoveUpState();
			if (moveUp && mMoveUpCallBack != null) {
				mMoveUpCallBack.onMoveUpCallBack();
			}
			if (pulled) {
				// The release of a pull is consumed, since the children already received a cancel
				// when it began.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled the view never intercepts, so its children keep every touch.
		return enableScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enableScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mMoveUpCallBack == null) {
			return;
		}
		// Only ever sends false: while disabled, every scroll change is reported this way.
		if (!enableScroll) {
			mMoveUpCallBack.onScrollChange(false);
		} else if (contentShow && t > oldt && isBottom()) {
			mMoveUpCallBack.onScrollBottom();
		}
	}

	public interface MoveUpCallBack {
		/**
		 * 上拉超过距离后松手
		 */
		void onMoveUpCallBack();

		/**
		 * 上拉动作开始
		 */
		void onStartMoveUpCallBack();

		void onScrollChange(boolean enableScroll);

		void onScrollBottom();
	}
}
