/*
 * Turns horizontal ViewPager paging into vertical paging by transforming touches and page
 * positions, not the scroll itself. swapXY maps each touch's y onto x, and placePages, which runs
 * after every layout and scroll, shifts the pages into place. Disabling swipe makes both touch
 * handlers return false at once.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages follow each other from top to bottom. The pager still scrolls
 * horizontally inside; every page is moved back under the view and down by its distance from
 * the current one, and a vertical drag is handed to the pager as a horizontal one. With
 * enableSwipe(false) the pages change only through setCurrentItem.
 */
public class VerticalViewPagerWithSwipeCtrl extends ViewPager {

	private boolean mSwipeEnabled = true;

	public VerticalViewPagerWithSwipeCtrl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void enableSwipe(boolean enable) {
		mSwipeEnabled = enable;
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			// Scales each axis onto the other. In a 1080 by 1920 view, the point (270, 1440)
			// becomes (810, 480), and swapping again gives back (270, 1440).
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return false;
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// the children get the event with its own coordinates
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return false;
		}
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placePages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placePages();
	}

	private void placePages() {
		int pageWidth = getWidth() + getPageMargin();
		if (pageWidth <= 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int dx = child.getLeft() - getScrollX();
			child.setTranslationX(-dx);
			// Example with width 1080, no margin, height 1920 and scroll 0: the next page has left
			// 1080, so it moves 1080 to the left and 1920 down, one full page below.
			child.setTranslationY((float) dx / pageWidth * getHeight());
		}
	}
}
