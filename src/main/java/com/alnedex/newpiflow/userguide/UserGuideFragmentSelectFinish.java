/*
 * Last guide page: it shows a splash for LOADING_DURATION milliseconds, then plays the splash's
 * disappear animation and, when that ends, calls the listener's onFinish to close the guide. init
 * must run before startLoadData, because init builds the SplashView that startLoadData adds. The
 * delayed step runs on the shared handler from NContext, and release cancels it.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.userguide.widget.SplashView;
import com.alnedex.se.NContext;
import com.alnedex.se.tools.LogTools;

public class UserGuideFragmentSelectFinish extends RelativeLayout{
	

	private UserGuideActivity.AUserGuideListener mUserGuideListener;
	private ImageView mImageView;
	private AnimationDrawable mAnimationDrawable;
	
	
	/**
	 * Delay in milliseconds before loadingDataEnded runs, as postDelayed takes it.
	 */
	private int LOADING_DURATION = 1000;
	
	private SplashView splashView;

	private Runnable loadingRunnable;

	public UserGuideFragmentSelectFinish(Context context) {
		super(context);
	}

	public UserGuideFragmentSelectFinish(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserGuideFragmentSelectFinish(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(UserGuideActivity.AUserGuideListener userGuideListener){
		this.mUserGuideListener = userGuideListener;
		initMember();
		initView();
	}
	private void initMember(){
		
	}
	
	private void initView(){
		// Configured once from resources; it is not added to this layout until startLoadData.
		splashView = new SplashView(getContext());
		splashView.setRemoveFromParentOnEnd(true);
		splashView.setSplashBackgroundColor(getResources().getColor(R.color.splash_bg));
		splashView.setSingleCircleColor(getResources().getColor(R.color.aqua));
		splashView.setRotationRadius(getResources().getDimensionPixelOffset(R.dimen.splash_rotation_radius));
		splashView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.splash_circle_radius));
		splashView.setRotationDuration(getResources().getInteger(R.integer.splash_rotation_duration));
		splashView.setSplashDuration(getResources().getInteger(R.integer.splash_duration));
		splashView.setCircleColors(getResources().getIntArray(R.array.splash_circle_colors));
	}
	
	public void startLoadData() {
		// Called by the activity when this page is selected; the splash becomes visible only here.
		addView(splashView);
		// 模拟异步接口请求
		NContext.getInstance().getHandler().postDelayed(loadingRunnable = new Runnable() {
			@Override
			public void run() {
				loadingDataEnded();
			}
		}, LOADING_DURATION);
	}
	
	private void loadingDataEnded() {
		splashView.splashAndDisappear(new SplashView.ISplashListener() {
			@Override
			public void onUpdate(float completionFraction) {
				LogTools.showLog("lhc", "-----splashView completionFraction :" + 100*completionFraction + "%");
			}
			@Override
			public void onStart() {
				LogTools.showLog("lhc", "-----splashView onStart----");
			}
			@Override
			public void onEnd() {
				LogTools.showLog("lhc", "-----splashView onEnd----");
				// release() clears mUserGuideListener when the activity goes first. The listener
				// finishes the guide activity.
				if (mUserGuideListener != null) {
					mUserGuideListener.onFinish();
				}
				// The splash is dropped once its end callback has run.
				splashView = null;
			}
		});
	}
	
	/**
	 * Clears the listener and drops the pending delayed runnable; a running splash is left as it is.
	 */
	public void release(){
		mUserGuideListener = null;
		NContext.getInstance().getHandler().removeCallbacks(loadingRunnable);
	}
}
