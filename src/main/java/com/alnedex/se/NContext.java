/*
 * Process-wide holder for a lazily built Handler and broadcast notification center; release also
 * destroys PiflowInfoManager's Biz singletons and VolleyHttp.
 */
package com.alnedex.se;

import android.os.Handler;

import com.alnedex.se.event.NotificationCenterByBroadcast;
import com.alnedex.se.http.VolleyHttp;

public class NContext {

	private static NContext mSelf = null;

	private static NotificationCenterByBroadcast mNotificationCenter;

	private static Handler mHandler;

	public static synchronized NContext getInstance() {
		if (mSelf == null) {
			mSelf = new NContext();
		}
		return mSelf;
	}

	/**
	 * Every static is nulled, so later calls rebuild them afresh.
	 */
	public static synchronized void release() {
		if (mNotificationCenter != null) {
			mNotificationCenter.release();
		}
		mHandler = null;
		mNotificationCenter = null;
		mSelf = null;
		PiflowInfoManager.destroy();
		VolleyHttp.destroy();
	}

	public Handler getHandler() {
		if (mHandler == null) {
			// new Handler() binds to the calling thread's Looper, so the first caller fixes where
			// posted work runs.
			mHandler = new Handler();
		}
		return mHandler;
	}

	public NotificationCenterByBroadcast getNotificationCenter() {
		if (mNotificationCenter == null) {
			mNotificationCenter = new NotificationCenterByBroadcast();
		}
		return mNotificationCenter;
	}

}
