/*
 * Process-wide pool for the banner ads pinned above the feed. addAdTop queues ads; the list calls
 * showNextTopAd when it scrolls below the pinned place and onAdTopShow when it comes back up to
 * it. The pinned ad and its shown flag are the shared state that decides whether the next ad may
 * replace it. setmChangeState must come before anything can be pinned, and release resets
 * everything.
 */
package com.alnedex.newpiflow.controller;

import android.content.Context;
import android.view.View;

import com.alnedex.newpiflow.model.TopFlownewsInfo;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.LinkedList;

/**
 * Queue of the full-width banner cards trimmed off the top of the feed. One of them at a time is
 * pinned above the list (through ChangeState); once the pinned one has been in sight, scrolling
 * past it again replaces it with the next in the queue.
 */
public class AdTopDataPool {

	public interface ChangeState {
		/**
		 * Unpins the current ad; reset scrolls back by its height so the list does not move.
		 */
		void removeAd(boolean reset);

		/**
		 * Pins view above the list; shouldAd scrolls on by its height so it starts out of sight.
		 */
		void addAd(FlowNewsinfo flowNewsinfo, int adHeight, View view, boolean shouldAd);
	}

	/**
	 * Cleared again by release.
	 */
	private static AdTopDataPool instance;

	/**
	 * The application context, used only for the click report.
	 */
	private Context mContext;
	private ChangeState mChangeState;
	private LinkedList<TopFlownewsInfo> mAdTops = new LinkedList<TopFlownewsInfo>();
	/**
	 * The pinned ad; null before the first showNextTopAd and after release.
	 */
	private TopFlownewsInfo mAdTop;
	/**
	 * Set by onAdTopShow and reset each time a new ad is pinned.
	 */
	private boolean mAdTopShown;

	public static synchronized AdTopDataPool getInstance(Context context) {
		if (instance == null) {
			instance = new AdTopDataPool(context.getApplicationContext());
		}
		return instance;
	}

	private AdTopDataPool(Context context) {
		mContext = context;
	}

	public void setmChangeState(ChangeState changeState) {
		mChangeState = changeState;
	}

	public void addAdTop(TopFlownewsInfo info) {
		mAdTops.add(info);
	}

	/**
	 * Called when the list has scrolled below the pinned place. Pins the next queued ad unless
	 * the pinned one has not been in sight yet.
	 */
	public void showNextTopAd() {
		// With no listener or an empty queue, the pinned ad stays as it is.
		if (mChangeState == null || mAdTops.isEmpty()) {
			return;
		}
		if (mAdTop != null) {
			// For example, with A pinned, a scroll below A before the list ever came back up to it
			// leaves A pinned and the queue untouched; after onAdTopShow, the next call unpins A
			// and pins B.
			if (!mAdTopShown) {
				return;
			}
			// The list is scrolled back by A's height so it keeps its place when A's view goes
			// away.
			mChangeState.removeAd(true);
		}
		mAdTop = mAdTops.poll();
		mAdTopShown = false;
		// The new ad starts scrolled out of sight, so it counts as shown only when the list comes
		// back up.
		mChangeState.addAd(mAdTop.getNewsinfo(), mAdTop.getHeight(), mAdTop.getView(), true);
	}

	/**
	 * Called when the list has scrolled back up to the pinned place.
	 */
	public void onAdTopShow() {
		// Has no effect while nothing is pinned.
		if (mAdTop != null) {
			mAdTopShown = true;
		}
	}

	public TopFlownewsInfo getAdTop() {
		return mAdTop;
	}

	/**
	 * Reports a click on the pinned ad as a top-banner ad click.
	 */
	public void onAdTopClick() {
		if (mAdTop == null) {
			return;
		}
		FlowNewsinfo info = mAdTop.getNewsinfo();
		// The news id is reported both as the content id and as the ad id, with the feed page and
		// position -1.
		new PiflowInfoManager(mContext).clickAd(info.getId(), info.getId(),
				PiflowInfoManager.PAGE.PAGE_A, PiflowInfoManager.ACTION.ACTION_LINK, 0,
				System.currentTimeMillis(), info.getType(), -1,
				PiflowInfoManager.ADTYPE.ADTYPE_TOP_BANNER);
	}

	/**
	 * Empties the queue and forgets the listener; the next getInstance starts a new pool.
	 */
	public void release() {
		mAdTops.clear();
		mAdTop = null;
		mChangeState = null;
		// Uses the same class lock as the synchronized getInstance, and clears the instance only
		// if it is still this pool, so releasing an old pool never drops a newer one.
		synchronized (AdTopDataPool.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
