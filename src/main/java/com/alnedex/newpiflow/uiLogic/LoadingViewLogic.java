/*
 * Builds the overlay once into a parent, hidden, then switches it between loading, failure and
 * gone. inflateView must run before any show, hide or remove call, since those use the views it
 * looks up. The failure tap sends whatever event is set at the moment of the tap, so
 * setEventWhenStartLoad may come before or after inflation.
 */
package com.alnedex.newpiflow.uiLogic;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.NContext;

/**
 * Overlay that shows either a loading indicator or a full-screen failure view. Tapping the
 * failure view posts the event given to setEventWhenStartLoad on the notification center; its
 * network button, when the layout has one, opens the network settings.
 */
public class LoadingViewLogic {

	private Context mContext;
	private int mLayoutRes;
	private String mEventWhenStartLoad;

	private View mView;
	private View mLoadingLayout;
	private View mFailureLayout;
	private TextView mTopFailureTv;

	public LoadingViewLogic(Context context, int layoutRes) {
		mContext = context;
		mLayoutRes = layoutRes;
	}

	public void setEventWhenStartLoad(String event) {
		mEventWhenStartLoad = event;
	}

	public void inflateView(ViewGroup parentView) {
		// Inflated with the parent for its layout params but not attached, so it can be wired and
		// hidden before addView puts it in.
		mView = LayoutInflater.from(mContext).inflate(mLayoutRes, parentView, false);
		mLoadingLayout = mView.findViewById(R.id.wel_loading_ly);
		mFailureLayout = mView.findViewById(R.id.wel_loading_failure_ly);
		mTopFailureTv = (TextView) mView.findViewById(R.id.wel_failure_top_tv);
		mView.findViewById(R.id.wel_click_monitor_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no event set, the tap does nothing.
				if (mEventWhenStartLoad != null) {
					NContext.getInstance().getNotificationCenter().postNotification(mEventWhenStartLoad, null);
				}
			}
		});
		View settingButton = mView.findViewById(R.id.setting_net_btn);
		if (settingButton != null) {
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Needed because mContext need not be an Activity, and starting an activity
					// from another kind of context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
		// Starts hidden; showLoading or showLoadingFailureFull make it visible.
		mView.setVisibility(View.GONE);
		parentView.addView(mView);
	}

	public void showLoading() {
		// The two inner layouts are always set opposite to each other, so exactly one of them
		// shows while the overlay is visible.
		mView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mFailureLayout.setVisibility(View.GONE);
	}

	public void hideLoading() {
		mView.setVisibility(View.GONE);
	}

	public void showLoadingFailureFull() {
		mView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		mFailureLayout.setVisibility(View.VISIBLE);
	}

	public void removeView(ViewGroup parentView) {
		parentView.removeView(mView);
	}

	/**
	 * The text at the top of the failure view, or null when the layout has none.
	 */
	public TextView getTopFailureTv() {
		return mTopFailureTv;
	}
}
