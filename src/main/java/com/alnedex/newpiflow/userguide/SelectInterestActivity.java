/*
 * Standalone screen for editing interests: it hosts a single interest-selection view built over an
 * InterestBiz and acts only on that view's save callback. On save it starts uploading the chosen
 * set and finishes right away without waiting for the result. A later success broadcasts
 * REFRESH_DATA to the master view and a failure shows a timeout toast. Every finish also
 * broadcasts REMOVE_USER_GUIDE_ENTRY and plays the zoom transition.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.os.Bundle;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.BaseFragmentActivity;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.NContext;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.event.Event;
import com.alnedex.se.tools.LogTools;

import java.util.Set;

public class SelectInterestActivity extends BaseFragmentActivity {
	
	private String TAG = SelectInterestActivity.class.getSimpleName();
	private Context context;
	private UserGuideFragmentSelectInterest mUserGuideFragmentSelectInterest;
	private InterestBiz mInterestMgr;
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initMembers() {
		
	}
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.context = this;
			
			overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
			
			// The gender comes from InterestBiz's stored value, and the last argument is false
			// where UserGuideActivity passes true for its guided flow.
			mInterestMgr = new InterestBiz(this);
			mUserGuideFragmentSelectInterest = 
					new UserGuideFragmentSelectInterest(context);
			mUserGuideFragmentSelectInterest.init(
					mInterestMgr, 
					mInterestMgr.getGender(), 
					new InterestSaveListener(),
					false);
			// The selection view itself is the content view; no layout resource is used.
			setContentView(mUserGuideFragmentSelectInterest);
		}

	/**
	 * Only onSave acts here; gender and finish events do nothing on this single-page screen.
	 */
	class InterestSaveListener implements UserGuideActivity.UserGuideListener {
		
		@Override
		public void onSave() {
			Set<String> interestList = 
					mUserGuideFragmentSelectInterest.getInterest();
				// The callbacks may run after finish(), so they use SelectInterestActivity.this
				// for the broadcast and toast instead of the context field that onDestroy sets to
				// null.
				mInterestMgr.saveCustomInterest(interestList, new DownloadCallback<Result> () {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(String speed, long howMuchRead, int totalSize) {
					}

					@Override
					public void onSuccess(Result result) {
						LogTools.e(TAG, "interest mgr, upload custom interest success");
						NContext.getInstance().getNotificationCenter()
						.postBroadcast(
								SelectInterestActivity.this, Event.BROADCAST_RECEIVER_MASTER_VIEW, "REFRESH_DATA", null);
					}

					@Override
					public void onFailure(String strMsg) {
						LogTools.e(TAG, "interest mgr, upload custom interest failed");
						ToastTools.showToast(SelectInterestActivity.this, 
								getString(R.string.upload_custom_interest_failed_timeout));
					}
				});
			
			// finish activity
			finish();
		}
		
		@Override
		public void onGenderSelected() {
			
		}
		
		@Override
		public void onFinish() {
			
		}
	}
	
	@Override
	protected void init() {
		
	}

	@Override
	public void onDestroy() {
		this.context = null;
		mInterestMgr = null;
		if (mUserGuideFragmentSelectInterest != null) {
			mUserGuideFragmentSelectInterest.release();
			mUserGuideFragmentSelectInterest  = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Sent before super.finish on every finish path, including the default back press, so
		// REMOVE_USER_GUIDE_ENTRY goes out whether or not interests were saved.
		NContext.getInstance().getNotificationCenter()
			.postBroadcast(this, 
					Event.BROADCAST_RECEIVER_MASTER_VIEW, 
					"REMOVE_USER_GUIDE_ENTRY", 
					null); 
		super.finish();
		// Called after super.finish to replace the default exit animation with the same zoom pair
		// used on entry.
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
	} 
	
}
