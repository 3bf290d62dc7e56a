/*
 * Keeps one instance that is built from the first context it gets, while each newInstance call
 * replaces the listener. hasUid reads the stored uid, and getUid asks the server through
 * AgreeMentImplVolley, writes the reply into MustParam and reports the outcome to the current
 * listener.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import org.json.JSONObject;

/**
 * Singleton that keeps the device UID in MustParam and asks the server for one when there is
 * none. The listener of the latest newInstance call hears the outcome.
 */
public class UidBiz {

	private static UidBiz uidBiz;

	private AgreeMentImplVolley agreeMentImplVolley;
	private MustParam mustParam;
	private FlowNewsBiz.getUidLisener lisener;

	/**
	 * The context is used only when the instance is created; later calls just replace the
	 * listener.
	 */
	public static synchronized UidBiz newInstance(Context context, FlowNewsBiz.getUidLisener lisener) {
		if (uidBiz == null) {
			uidBiz = new UidBiz(context);
		}
		// A caller whose request is still running no longer hears its outcome once another caller
		// has replaced the listener.
		uidBiz.lisener = lisener;
		return uidBiz;
	}

	public static synchronized void destroy() {
		// The next newInstance builds a fresh instance from the context it is given.
		uidBiz = null;
	}

	private UidBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		mustParam = MustParam.newInstance(context);
	}

	public boolean hasUid() {
		return StringTools.isNotEmpty(mustParam.getUid());
	}

	/**
	 * Asks GET_UID; a reply {"code":200,"uid":"..."} stores the uid and calls uidSucces, anything
	 * else calls uidFail.
	 */
	public void getUid() {
		agreeMentImplVolley.getUid(new DownloadCallback<JSONObject>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long size, int percent) {
			}

			@Override
			public void onSuccess(JSONObject response) {
				// optString returns an empty string for a missing uid, so the isNotEmpty check
				// below catches that case.
				String uid = response == null ? null : response.optString("uid");
				// The code must be exactly 200; a reply with code 201 or with no code goes to
				// uidFail.
				if (response != null && 200 == response.optInt("code") && StringTools.isNotEmpty(uid)) {
					mustParam.setUid(uid);
					lisener.uidSucces();
				} else {
					LogTools.showLogB("uid reply without uid: " + response);
					lisener.uidFail();
				}
			}

			@Override
			public void onFailure(String msg) {
				LogTools.showLogB("uid request failed: " + msg);
				lisener.uidFail();
			}
		});
	}
}
