/*
 * A vertical scroll container that wraps an inflated layout with top, content and footer slots,
 * and adds stretch-on-drag at the top and pull-up or automatic load-more at the bottom. While
 * dragging, it grows the outer layout's top margin at the top edge or the footer's bottom margin
 * at the bottom edge. On release, a Scroller animates that margin back to zero, and computeScroll
 * applies each frame, with mScrollBack choosing header or footer. A load sets mPullLoading and
 * calls the IXScrollViewListener; only stopLoadMore, loadError or loadNoNetwork clear that flag,
 * so the host must call one of them before another load can start.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

public class XScrollView extends ScrollView implements OnScrollListener {
	
	private static final String TAG = "XScrollView";
	private long loadTime;
	private Context mContext;
	
	// 状态
	private int currentState = STATE_NORMAL;	// 当前状态
	private static final int STATE_NORMAL = 1;	// 正常状态
	private static final int STATE_LOAD_ERROR = 2;	// 网络错误
	
	/**
	 * Set to -1 when no gesture is being tracked, so the next touch event records its own position
	 * as the starting point.
	 */
	private float mLastY = -1;
	
	// 展现的顶层布局
	private LinearLayout mLayout;
	// 容器布局
	private FrameLayout mContentLayout;
	
	protected XFooterView mFooterView;
	/**
	 * Drag distance is divided by this, so a 36 px finger move changes a margin by 20 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400; // scroll back
	                                                // duration
	private static final int PULL_LOAD_MORE_DELTA = 30; // when pulled up more than 30px
												// at bottom,
												// trigger load more.
	// distance to the bottom at which auto load starts
	private static final int AUTO_LOAD_DIS_BOTTOM = 50;

	private Scroller mScroller; // used for scroll back
	private OnScrollListener mScrollListener; // user's scroll
	// listener

	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	
	private boolean mPullLoading = false;
	
	private int TopAdHeight = 0;

	private int mScrollBack;

	private IXScrollViewListener mListener;

	private float mreleaseY = -1;
	private float mUpY = -1;
	private float mUpDownY =-1;
	
	private StrenchListview mStrenchListview;

	public XScrollView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mContext = context;
		mLayout = (LinearLayout)View.inflate(context, R.layout.x_xscrollview_layout, null);
		mContentLayout = (FrameLayout)mLayout.findViewById(R.id.content_layout);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// XScrollView need to check scroll events in order to trigger
		// PULL UP and PULL DOWN
		setOnScrollListener(this);

		mFooterView = new XFooterView(context);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		((FrameLayout)mLayout.findViewById(R.id.footer_layout)).addView(mFooterView, params);
		((FrameLayout)mLayout.findViewById(R.id.footer_layout)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// footer state 4: no network, open the system settings
				if (4 == mFooterView.getmState()) {
					Intent intent = new Intent("android.settings.SETTINGS");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		
		addView(mLayout);
	}

	/**
	 * Replaces whatever the content slot holds, whereas setView below adds beside the existing
	 * children.
	 */
	public void setContentView(ViewGroup content) {
		if (null != mLayout) {
			if (null == mContentLayout) {
				mContentLayout = (FrameLayout)mLayout.findViewById(R.id.content_layout);
			}
			if (mContentLayout.getChildCount() > 0) {
				mContentLayout.removeAllViews();
			}
			mContentLayout.addView(content);
		}
	}
	
	public void setView(View content) {
		if (null != mLayout) {
			if (null == mContentLayout) {
				mContentLayout = (FrameLayout)mLayout.findViewById(R.id.content_layout);
			}
			mContentLayout.addView(content);
		}
	}
	
	public void setTopViewContent(View v, int height, boolean isFix) {
		if (null != mLayout) {
			FrameLayout topLayout = (FrameLayout)mLayout.findViewById(R.id.top_layout);
			topLayout.setVisibility(View.VISIBLE);
			// The view spans the device width and is given the caller's height, which is also
			// recorded for getTopAdHeight.
			topLayout.addView(v, DeviceConfig.getDeviceWidth(), height);
			TopAdHeight = height;
			if (isFix) {
				scrollBy(0, height);
			}
		}
	}
	
	public void removeTopViewContent(boolean isScroll) {
		if (null != mLayout) {
			FrameLayout topLayout = (FrameLayout)mLayout.findViewById(R.id.top_layout);
			topLayout.setVisibility(View.GONE);
			topLayout.removeAllViews();
			TopAdHeight = 0;
			if (isScroll) {
				// getHeight still returns the old height here, because hiding the view does not
				// resize it until the next layout pass, so the scroll moves back by the removed
				// height.
				scrollBy(0, -topLayout.getHeight());
			}
		}
	}
	public int getTopAdHeight(){
		return TopAdHeight;
	}
	
	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.setBottomMargin(0);
			mFooterView.hide();
			// A negative bottom padding equal to the footer's height pulls it out of the layout
			// space while disabled.
			mFooterView.setPadding(0, 0, 0, mFooterView.getHeight()*-1);
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears any load left in progress, so the next pull or auto trigger can
			// start a new one.
			mPullLoading = false;
			mFooterView.setPadding(0, 0, 0, 0);
			mFooterView.show();
			mFooterView.setState(0);
		}
	}
	
	public void setAutoLoadEnable(boolean isAuto) {
		mEnableAutoLoad = isAuto;
	}

	/**
	 * stop loading more
	 */
	public void stopLoadMore() {
		LogTools.showLog(TAG, "stopLoadMore");
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(0);
			currentState = STATE_NORMAL;
		}
	}
	
	/**
	 * loading error
	 */
	public void loadError() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(3);
			currentState = STATE_LOAD_ERROR;
		}
	}
	
	/**
	 * no network
	 */
	public void loadNoNetwork() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(4);
			currentState = STATE_LOAD_ERROR;
		}
	}
	
	public void netWorkChanged(boolean isAvailable) {
		// Once the network is back, a failed load no longer blocks auto load on scroll.
		if (isAvailable && STATE_LOAD_ERROR == currentState) {
			mFooterView.setState(0);
			currentState = STATE_NORMAL;
		}
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mListener = l;
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) mScrollListener;
			l.onXScrolling(this);
		}
	}

	private void updateFooterHeight(float delta) {
		// The margin changes by the scaled delta. For example, with a margin of 15 and a delta of
		// 20 the new margin is 35, which exceeds 30 and sets footer state 1, ready to load on
		// release.
		int height = mFooterView.getBottomMargin() + (int) delta;
		// While a load is running, the footer keeps its loading state and only its margin follows
		// the finger.
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke
				// load more.
				mFooterView.setState(1);
				
			} else {
				mFooterView.setState(0);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Animates the margin from its current value to zero over 400 ms, for example from 60
			// down to 0. computeScroll writes each step back into the footer.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards against overlapping loads from both the auto-load and release paths.
		if (mPullLoading) {
			return;
		}
		LogTools.showLog(TAG, "startLoadMore");
		mPullLoading = true;
		mFooterView.setState(2);

		loadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		LogTools.showLog("hui", "comcomputeOffset:" + mScroller.computeScrollOffset());
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Stops any spring-back in progress so the finger takes over from the current margin.
			mScroller.abortAnimation();
			mLastY = ev.getRawY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used because the view's own content moves while margins
			// change. A negative delta means the finger moved up.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			
			LogTools.showLog("hui", "mLastY:---------" + mLastY);
			
			if(mStrenchListview.getFirstCollectionPopupWindow() != null)
			{
				mStrenchListview.getFirstCollectionPopupWindow().dismiss();
			}

			if (isTop()) {
				((PiflowView) getParent()).showTopTipsView();
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				
				// Once the content itself has scrolled past its origin, the tips view from the
				// top-edge branch is removed again.
				if (getScrollY() > 0) {
					((PiflowView) getParent()).removeTopTipsView();
				}
				
			} else if (isBottom() && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			} else {
				((PiflowView) getParent()).removeTopTipsView();
			}
			mUpY = mLastY;
			break;
		// Up, cancel and any other action end the gesture; the tracked position is reset and the
		// stretched edge springs back.
		default:
			mLastY = -1; // reset
			LogTools.showLog("hui", "mreleaseY-------------:" + mreleaseY);
			resetHeaderOrBottom();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
		// The compound assignment truncates to int, so a margin of 10 with a delta of 3.9 becomes
		// 13.
		lp.topMargin += delta;
		
		mLayout.setLayoutParams(lp);
	}
	
	public int getScrollCurrY() {
		// Returns -1 only when no Scroller exists; otherwise returns the Scroller's current y,
		// even after an animation has finished.
		int currY = -1;
		if (null != mScroller) {
			currY = mScroller.getCurrY();
		}
		return currY;
	}
	

	protected boolean isTop() {
		// A positive top margin counts as the top even when scrolled, so a stretched header keeps
		// receiving drag updates until it returns to zero.
		return getScrollY() <= 0 || ((LayoutParams)mLayout.getLayoutParams()).topMargin > 0;
	}
	
	protected int headerHeight() {
		return ((LayoutParams)mLayout.getLayoutParams()).topMargin;
	}

	private void resetHeaderHeight() {
		int height = ((LayoutParams) mLayout.getLayoutParams()).topMargin;

		mScrollBack = SCROLL_BACK_HEADER;
		LogTools.showLog(TAG, "resetHeaderHeight :" + height);
		mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
		invalidate();
	}
	
	private void resetHeaderOrBottom()
	{
		if (isTop()) {
			resetHeaderHeight();
		} else if(isBottom()) {	
		
			// A footer pulled more than 30 px starts a load before springing back; a shorter pull
			// only springs back.
			if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			resetFooterHeight();
		}
	}

	private boolean isBottom() {
		// Allows 5 px of slack. For example, a scroll of 1195 with height 800 and range 2000 is 5
		// px short and still counts. A stretched footer while scrolled also counts as the bottom.
		return Math.abs(getScrollY() + getHeight() - computeVerticalScrollRange()) <= 5||(getScrollY() > 0 && mFooterView != null && mFooterView.getBottomMargin() > 0);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs. postInvalidate then requests
		// another frame, so the margin keeps being updated until it reaches zero.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				LayoutParams lp = (LayoutParams)mLayout.getLayoutParams();
				
				lp.topMargin = mScroller.getCurrY();
				Log.v("hui", "lp.topMargin:" + lp.topMargin);
				Log.v("hui", "mScroller.getCurrY()------------------:" + mScroller.getCurrY());
				mLayout.setLayoutParams(lp);
				
			} else {
			
				mFooterView.setBottomMargin(mScroller.getCurrY());
				
			}
			postInvalidate();
			invokeOnScrolling();
			
		}
		super.computeScroll();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		View view = getChildAt(getChildCount() - 1);
		// 自动加载
		if (null != view && (view.getBottom() - (getHeight() + getScrollY())) < AUTO_LOAD_DIS_BOTTOM && mEnableAutoLoad&&STATE_NORMAL == currentState) {
			startLoadMore();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	private void loadMore() {
		LogTools.showLog(TAG, "loadMore");
		// mPullLoading has already been set by the caller, so the listener is told to fetch only
		// while pull loading is enabled.
		if (mEnablePullLoad && mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public static interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * implements this interface to get load more event.
	 */
	public static interface IXScrollViewListener {
		public void onLoadMore();
	}
	
	public void setStrenchListview(StrenchListview lv) {
		mStrenchListview = lv;
	}
}
