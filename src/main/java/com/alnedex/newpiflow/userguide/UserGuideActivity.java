/*
 * Runs the first-use guide as three pages in a vertical pager with swiping turned off: gender,
 * interests, then a finish page. Pages advance through the shared AUserGuideListener: choosing a
 * gender passes it to the interest page and moves to page 1, and saving moves to page 2 and
 * uploads gender and interests. The finish page's onFinish broadcasts REFRESH_DATA and closes the
 * activity. Reaching the last page releases the first two pages and starts the finish page's
 * loading. Every finish also sends a finish_user_guide broadcast.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.BaseFragmentActivity;
import com.alnedex.newpiflow.widget.VerticalViewPagerWithSwipeCtrl;
import com.alnedex.se.NContext;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.event.Event;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.Set;

public class UserGuideActivity extends BaseFragmentActivity {
	private String TAG = UserGuideActivity.class.getSimpleName();
	private Context context;
	private VerticalViewPagerWithSwipeCtrl mViewPager;
	
	private ArrayList<View> childViews;
	
	private UserGuideFragmentSelectGender mUserGuideFragmentSelectGender;
	private UserGuideFragmentSelectInterest mUserGuideFragmentSelectInterest;
	private UserGuideFragmentSelectFinish mUserGuideFragmentSelectFinish;
	
	private InterestBiz mInterestMgr;
	
	private AUserGuideListener mListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		overridePendingTransition(R.anim.top_in, R.anim.top_out);
		
		setContentView(R.layout.user_guide);
		mViewPager = (VerticalViewPagerWithSwipeCtrl) findViewById(R.id.welcome_viewpager);
		// If the layout has no pager, onCreate stops here and the listener, InterestBiz and page
		// fields stay null.
		if(mViewPager==null){
			LogTools.showLog(TAG, "mViewPager findViewById failed");
			return; 
		}
		mListener = new AUserGuideListener();
		mInterestMgr = new InterestBiz(this);
		// initView must come before setAdapter, because the adapter reads childViews when it
		// instantiates pages.
		initView();
		mViewPager.setAdapter(new WelcomePagerAdapter());
		// A limit of 2 keeps all three pages instantiated from any position, so the adapter never
		// has to destroy a page.
		mViewPager.setOffscreenPageLimit(2);
		// With swiping off, pages change only through setCurrentItem from the listener and the
		// back key.
		mViewPager.enableSwipe(false);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// True only for index 2 with three views: the gender page is fully released, the
			// interest page only has its view released, and then the finish page starts loading.
			if (position == childViews.size() - 1) {
				mUserGuideFragmentSelectGender.release();
				mUserGuideFragmentSelectInterest.releaseView();
				UserGuideFragmentSelectFinish view = 
						(UserGuideFragmentSelectFinish) childViews.get(position);
				view.startLoadData();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	private void initView() {
		// The order of adds fixes the page indexes (0 gender, 1 interests, 2 finish), which
		// getCount, the listener and the back key all rely on.
		childViews = new ArrayList<View>(3);
		
		mUserGuideFragmentSelectGender =
				new UserGuideFragmentSelectGender(context);
		// Both pages start with -1 as the gender argument; the chosen gender reaches the interest
		// page later through onGenderSelected.
		mUserGuideFragmentSelectGender.init(-1, mListener);
		
		mUserGuideFragmentSelectInterest =
				new UserGuideFragmentSelectInterest(context);
		mUserGuideFragmentSelectInterest.init(mInterestMgr, -1, mListener, true);
		
		mUserGuideFragmentSelectFinish=new UserGuideFragmentSelectFinish(context);
		mUserGuideFragmentSelectFinish.init(mListener);
		
		childViews.add(mUserGuideFragmentSelectGender);
		childViews.add(mUserGuideFragmentSelectInterest);
		childViews.add(mUserGuideFragmentSelectFinish);
	}

	@Override
	public void onDestroy() {
		mInterestMgr = null;
		mListener = null;
		mViewPager = null;
		mUserGuideFragmentSelectGender.release();
		mUserGuideFragmentSelectInterest.release();
		// The finish page's release also cancels its pending delayed runnable.
		mUserGuideFragmentSelectFinish.release();
		childViews.clear();
		mUserGuideFragmentSelectGender = null;
		mUserGuideFragmentSelectInterest = null;
		mUserGuideFragmentSelectFinish = null;
		super.onDestroy();
	}

	public class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at 3 to match the list built in initView.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its view object, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = childViews.get(position);
			container.addView(v);
			return v;
		}
		
	}
	
	/**
	 * Callbacks from the page views to their host; SelectInterestActivity implements the same
	 * interface for its single page.
	 */
	public interface UserGuideListener {
		void onGenderSelected();
		void onSave();
		void onFinish();
	}
	
	class AUserGuideListener implements UserGuideListener {
		
		@Override
		public void onGenderSelected() {
			// Copies the chosen gender into the interest page, then shows page 1.
			mUserGuideFragmentSelectInterest.setGender(
					mUserGuideFragmentSelectGender.getGender());
			mViewPager.setCurrentItem(1);
		}
		
		@Override
		public void onSave() {
			// The page switch comes first, so the finish page's splash starts through
			// onPageSelected while both uploads are still running; their results do not affect
			// navigation.
			mViewPager.setCurrentItem(2);
			
			Set<String> interestList = 
					mUserGuideFragmentSelectInterest.getInterest();
			// Gender and interests are saved as two separate requests; every gender callback is
			// empty and an interest failure is only logged.
			mInterestMgr.saveGender(mUserGuideFragmentSelectGender.getGender(), new AsyncCallback(){
				
				@Override
				public void onTimeout() {
					
				}
				
				@Override
				public void onSuccess(Bundle bd) {
					
				}
				
				@Override
				public void onFailed(int statusCode, Bundle bd) {
					
				}
			});
			mInterestMgr.saveCustomInterest(interestList, new DownloadCallback<Result>() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onLoading(String speed, long howMuchRead, int totalSize) {
					
				}

				@Override
				public void onSuccess(Result result) {
				}

				@Override
				public void onFailure(String strMsg) {
					LogTools.e(TAG, "interest mgr, upload custom interest failed");
				}
			});
			
		}
		
		@Override
		public void onFinish() {
			NContext.getInstance().getNotificationCenter()
			.postBroadcast(
					UserGuideActivity.this, Event.BROADCAST_RECEIVER_MASTER_VIEW, "REFRESH_DATA", null);
			// REFRESH_DATA is posted before finish, and the overridden finish then adds the
			// finish_user_guide broadcast.
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on page 1 returns to page 0 and is consumed; on page 0 it falls through to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			int index = mViewPager.getCurrentItem();
			if(index == 1){
				mViewPager.setCurrentItem(index - 1);
				return true;
			}else if(index == 2) {
				// the back key is swallowed on the last page
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		super.finish();
		// A system broadcast, separate from the notification center used for REFRESH_DATA.
		Intent i=new Intent("finish_user_guide");
		sendBroadcast(i);
	}
	
	@Override
	protected void init() {
		
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initMembers() {
		
	}
}
