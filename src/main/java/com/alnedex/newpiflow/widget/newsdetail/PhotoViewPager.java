/*
 * ViewPager whose two touch entry points swallow IllegalArgumentException from the base class,
 * answering false for that single event.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the photo viewer. A pinch in a page can leave the pager with a pointer index it no
 * longer has; the IllegalArgumentException that follows is dropped with the event.
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the page's own views; the pager does not
			// take over this event.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The event counts as not handled by the pager.
			return false;
		}
	}
}
