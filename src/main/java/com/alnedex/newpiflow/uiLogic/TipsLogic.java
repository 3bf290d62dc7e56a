/*
 * Inflates the bar hidden into a parent; showTips makes it visible, and a tap or hide sets it back
 * to gone. showTips needs inflateView first, while hide checks for null and can be called at any
 * time.
 */
package com.alnedex.newpiflow.uiLogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;

/**
 * Bar shown on a mobile network instead of refreshing by itself: a tap hides it, loads fresh
 * news (REFRESH_DATA) and reports the tap.
 */
public class TipsLogic {

	private Context mContext;
	private PiflowInfoManager mPiflowInfoManager;
	private View mTipsView;

	public TipsLogic(Context context, PiflowInfoManager piflowInfoManager) {
		mContext = context;
		mPiflowInfoManager = piflowInfoManager;
	}

	public void inflateView(ViewGroup parentView) {
		mTipsView = LayoutInflater.from(mContext).inflate(R.layout.ya_network_tips, parentView, false);
		mTipsView.findViewById(R.id.network_tips_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden before the refresh is posted, so the bar is gone whatever the refresh
				// then does. The click report is skipped when no info manager was given.
				hide();
				NContext.getInstance().getNotificationCenter().postNotification("REFRESH_DATA", null);
				if (mPiflowInfoManager != null) {
					mPiflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A,
							mContext.getResources().getString(R.string.upload_mobile_network_fresh_news));
				}
			}
		});
		mTipsView.setVisibility(View.GONE);
		parentView.addView(mTipsView);
	}

	public void showTips() {
		mTipsView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mTipsView != null) {
			mTipsView.setVisibility(View.GONE);
		}
	}
}
