/*
 * init starts the host check. When checkHost returns true, loadConfig runs at once; otherwise the
 * callback's onSuccess starts it. Either step ends in finish, which clears mRunning, posts the
 * result and, after success, starts the interest catalog update. release nulls the context and the
 * manager, so later callbacks post nothing, except asyncTaskFinish, which does not check the
 * context.
 */
package com.alnedex.newpiflow.uiLogic;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.callback.SimpleDownloadCallback;
import com.alnedex.se.model.Interest;
import com.alnedex.se.tools.LogTools;

import java.util.List;

/**
 * Start-up tasks of the feed: the host check, then the config (interests, version flag, report
 * switches), which hasNewVersion needs. Posts INIT_ESSENTIAL_TASK_SUCCESS when both are done,
 * LOAD_DATA_FAILED when one fails; init() may then be called again. A call while the tasks run is
 * ignored. After the essential tasks the interest catalog is updated with its pictures, and
 * INIT_ASYNC_TASK_FINISH is posted when that update ends, whatever its result.
 */
public class InitLogic {

	private static final String TAG = "InitLogic";

	private Context mContext;
	private PiflowInfoManager mPiflowInfoManager;
	private boolean mRunning;

	public InitLogic(Context context) {
		mContext = context;
	}

	public void init() {
		if (mRunning || mContext == null) {
			return;
		}
		mRunning = true;
		mPiflowInfoManager = new PiflowInfoManager(mContext);
		boolean hasHost = mPiflowInfoManager.checkHost(new SimpleDownloadCallback<Bundle>() {
			@Override
			public void onSuccess(Bundle bundle) {
				loadConfig();
			}

			@Override
			public void onFailure(String msg) {
				LogTools.e(TAG, "host check failed");
				finish(false);
			}
		});
		// On true the config is loaded at once; on false loading waits for onSuccess.
		if (hasHost) {
			loadConfig();
		}
	}

	private void loadConfig() {
		// release also nulls mPiflowInfoManager, so this check keeps a late host answer from
		// calling getConfig on null.
		if (mContext == null) {
			return;
		}
		mPiflowInfoManager.getConfig(new SimpleDownloadCallback<List<Interest>>() {
			@Override
			public void onSuccess(List<Interest> interests) {
				finish(true);
			}

			@Override
			public void onFailure(String msg) {
				LogTools.e(TAG, "config failed");
				finish(false);
			}
		});
	}

	private void finish(boolean success) {
		// Cleared before the context check, so a later init can start again whatever the outcome.
		mRunning = false;
		if (mContext == null) {
			return;
		}
		if (success) {
			NContext.getInstance().getNotificationCenter().postNotification("INIT_ESSENTIAL_TASK_SUCCESS", null);
			// When updateInterestCatalog returns false, the finish notice is posted here directly;
			// otherwise one of the three callbacks posts it.
			if (!new InterestBiz(mContext).updateInterestCatalog(new AsyncCallback() {
				@Override
				public void onSuccess(Bundle bundle) {
					asyncTaskFinish();
				}

				@Override
				public void onFailed(int errorCode, Bundle bundle) {
					asyncTaskFinish();
				}

				@Override
				public void onTimeout() {
					asyncTaskFinish();
				}
			})) {
				asyncTaskFinish();
			}
		} else {
			NContext.getInstance().getNotificationCenter().postNotification("LOAD_DATA_FAILED", null);
		}
	}

	private void asyncTaskFinish() {
		NContext.getInstance().getNotificationCenter().postNotification("INIT_ASYNC_TASK_FINISH", null);
	}

	/**
	 * Answers still on their way are dropped.
	 */
	public void release() {
		mContext = null;
		mPiflowInfoManager = null;
	}
}
