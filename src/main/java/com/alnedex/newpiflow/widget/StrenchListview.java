/*
 * Stacks page-sized PiWindowView blocks vertically inside the ScrollView three parents up,
 * measuring each from its PiData height and laying them out top to bottom. setPiData appends a
 * window, registers its flow news with DataPool and schedules a trim. onScrolling marks the list
 * as moving. About 45 ms after the last scroll event, mScrollingHandler clears that flag and asks
 * mRemoveChild to drop the first window, shifting the rest up and scrolling back by its height.
 * Bitmaps from the Volley ImageLoader live in one HashMap keyed by the loader's cache key, which
 * the recycle and teardown methods empty.
 */
package com.alnedex.newpiflow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.other.FirstCollectionPopupWindow;
import com.alnedex.se.NContext;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.GetFileMD5;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;
import com.android.volley.RequestQueue;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

@SuppressLint("NewApi")
public class StrenchListview extends ViewGroup {
	private static final String TAG = "StrenchListview";
	/**
	 * Message codes for mRemoveChild: CAN_REMOVE trims the oldest window, KEEP_LAST drops every
	 * window except the newest.
	 */
	private final static int CAN_REMOVE = 0;
	private final static int KEEP_LAST = 1;
	/**
	 * drawChild starts entry animations only while childIndex is at most this, so the first 13
	 * drawChild calls can animate until childIndex is reset to 0 by removeAllItem or
	 * removeAllStayFist.
	 */
	private final static int MAX_CHILD_INDEX = 12;
	private Handler uiHandler;
	/**
	 * 添加到view上的pidata 的高度
	 */
	public int mTotalHeight;
	private int childIndex;
	private boolean mIsDetached;
	public boolean mShowGuide;
	public boolean mShowSetting;
	public boolean mIsRoaming;
	public boolean mLoading;
	/**
	 * True between onScrolling and the debounced stop message; while set, CAN_REMOVE does nothing.
	 */
	private boolean mIsDrawing;
	public LinkedList<PiWindowView> mWindowView;

	/**
	 * Last scroll offset passed to onScrolling; used to keep the window the user is looking at.
	 */
	private int mLastScrollY;

	public int mLastValueIndex = -1;

	private int addHeight;
	private Button agreeBtn;

	private boolean mIsFirstLoadingData = true;

	/**
	 * A CAN_REMOVE trim happens only when more than this many windows are held, so at least this
	 * many remain after it.
	 */
	public final static int CACHECOUNT = 3;

	private FirstCollectionPopupWindow firstCollectionPopupWindow;

	/**
	 * 移除窗口的 Handler
	 */
	private Handler mRemoveChild = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the view, so list changes here happen in
			// order with the posted trims from removeTop and the scrolling handler.
			switch (msg.what) {
			case CAN_REMOVE:
				if (mWindowView != null && mWindowView.size() != 0) {

					// Skipped while scrolling; the scrolling handler sends CAN_REMOVE again once
					// scrolling stops, so the trim is retried then.
					if (!mIsDrawing) {
						if (mWindowView.size() > CACHECOUNT) {
							// The first window is kept if the last scroll offset falls inside it,
							// so content on screen is never pulled away.
							if (!mWindowView.getFirst().isContainMe(mLastScrollY)) {

								PiWindowView piWindowView = mWindowView
										.removeFirst();
								LogTools.showLog(TAG, "开始移除数据 piWindowView:"
										+ piWindowView);
								DataPool.newInstance().removeFlowNews(
										piWindowView.mPiData.getFlowNews());
								piWindowView.onDetacheFromWindow();
								// Remaining windows are restacked from y = 0, e.g. heights 900,
								// 700, 600 get tops 0, 900, 1600. The parent ScrollView then
								// scrolls back by the removed height so the visible content does
								// not jump.
								int tWindowHeight = 0;
								for (int i = 0; i < mWindowView.size(); i++) {
									PiWindowView tPiWindowView = mWindowView
											.get(i);
									tPiWindowView.Layout(0, tWindowHeight,
											tPiWindowView.mWidth,
											tPiWindowView.mHeight
													+ tWindowHeight);
									tWindowHeight += tPiWindowView.mHeight;
								}
								((ScrollView) getParent().getParent()
										.getParent()).scrollBy(0,
										-piWindowView.mHeight);
							}

						}
					}
				}
				break;
			case KEEP_LAST:
				if (mWindowView != null && mWindowView.size() != 0) {

					int windowSize = mWindowView.size();

					// With one window there is nothing to drop. With four windows, three are
					// removed and the last one is moved to the top, and the scroll is reset to 0.
					if (windowSize > 0 && windowSize != 1) {
						for (int i = 0; i < windowSize - 1; i++) {
							PiWindowView piWindowView = mWindowView
									.removeFirst();
							DataPool.newInstance().removeFlowNews(
									piWindowView.mPiData.getFlowNews());
							piWindowView.onDetacheFromWindow();
						}
						LogTools.showLog(TAG,
								"移除后 piWindowView size:" + mWindowView.size());

						// 重新调整位置
						PiWindowView keepedPiWindow = mWindowView.getLast();
						keepedPiWindow.Layout(0, 0, keepedPiWindow.mWidth,
								keepedPiWindow.mHeight);

						((ScrollView) getParent().getParent().getParent()).scrollTo(0, 0);
					}

				}
				break;
			}
		}
	};

	/**
	 *停止滑动handler *
	 */
	public Handler mScrollingHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Only reached 45 ms after the last onScrolling call, because each call removes any
			// pending message 0 before posting a new one.
			mIsDrawing = false;
			LogTools.showLog(TAG, "静止了");
			mRemoveChild.sendEmptyMessage(CAN_REMOVE);

		};
	};

	/**
	 * Ensures SHOW_MENU is sent on the first attach only.
	 */
	private boolean isFirstSetdata = true;
	private int firstItemHeight;

	private int firstItemImgHeight;

	private RequestQueue requestQueue;

	private ImageLoader imageLoader;

	private ImageLoader.ImageCache imageCache;

	/**
	 * Backing store for imageCache; entries leave only through recycleBitmap or removeAllItem.
	 */
	private HashMap<String, Bitmap> cache;

	private int stateBarH = DeviceConfig.StatusBarHeight;// 从新获取手机状态栏高度

	private boolean showPrompt;

	public StrenchListview(Context context, Handler uiHandler) {
		super(context);
		this.uiHandler = uiHandler;
		firstCollectionPopupWindow = new FirstCollectionPopupWindow(
				getContext());
		LogTools.showLog("devA", "获取手机状态栏高度：" + stateBarH);
		mWindowView = new LinkedList<PiWindowView>();
		mTotalHeight += addHeight;

		cache = new HashMap<String, Bitmap>();
		requestQueue = Volley.newRequestQueue(getContext());
		// Adapts the HashMap to ImageLoader's cache interface, so loader results and
		// getBitmapFromLocal share one store.
		imageCache = new ImageLoader.ImageCache() {

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}
		};
		imageLoader = new ImageLoader(requestQueue, imageCache);

		// Persisted flag, true until the prompt window has been shown once.
		showPrompt = Tools.getBooleanInformain("showPrompt", true, getContext());
	}

	public FirstCollectionPopupWindow getFirstCollectionPopupWindow() {
		return firstCollectionPopupWindow;
	}

	public int getWindowSize() {
		return mWindowView.size();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		child.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
		// Each drawChild call up to the cap increments childIndex, whether or not it starts an
		// animation. The isInAnimed flag, set on start and cleared on end, keeps redraws from
		// restarting an animation that is still running.
		if (childIndex <= MAX_CHILD_INDEX) {
			childIndex++;
			// Child tags must be PiDataItem or null; any other tag type throws a
			// ClassCastException here.
			final PiDataItem piDataItem = (PiDataItem) child.getTag();
			if (piDataItem != null && !piDataItem.isInAnimed()) {
				Animation childAnim = AnimationUtils.loadAnimation(getContext(),R.anim.user_guide_entry_bottom_in);
				childAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						piDataItem.setInAnimed(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						piDataItem.setInAnimed(false);
					}
				});

				if (piDataItem.left) {
					LogTools.showLog(TAG, " piDataItem.title is left:"
							+ piDataItem.title);
				} else {
					LogTools.showLog(TAG, " piDataItem.title is right:"
							+ piDataItem.title);
				}
				child.startAnimation(childAnim);
			}
		}

		return super.drawChild(canvas, child, drawingTime);
	}

	/***
	 * 消失动画
	 */
	protected void removeWithAnim() {
		// Children tagged left share one animation that keeps its end state. The others are
		// collected and animated afterwards, each with its own start offset.
		int count = getChildCount();
		SparseArray<View> leftViewArray = new SparseArray<View>();
		Animation cAnim;
		cAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_out);
		cAnim.setFillAfter(true);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.clearAnimation();
			Object object = child.getTag();
			if (object != null) {
				PiDataItem piDataItem = (PiDataItem) object;
				if (piDataItem != null) {
					LogTools.showLog(TAG, i + " piDataItem.left:"
							+ piDataItem.left);
					if (piDataItem.left) {
						child.startAnimation(cAnim);
					} else {
						leftViewArray.put(i, child);
					}
				}
			}
		}
		int size = leftViewArray.size();
		for (int i = 0; i < size; i++) {
			View child = leftViewArray.valueAt(i);
			child.clearAnimation();
			cAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_out);
			// The offset cycles by position: i = 0 gives 30 ms, i = 8 gives 270 ms, i = 9 gives 0
			// and i = 10 gives 30 ms again.
			cAnim.setStartOffset((i + 1) % 10 * 30);
			child.startAnimation(cAnim);
		}
	}

	public void removeAllKeepLast() {
		if (mRemoveChild != null) {
			// Posted, not run directly, so the removal happens later on the handler's looper.
			mRemoveChild.sendEmptyMessage(KEEP_LAST);
		}
	}

	/**
	 * The key is built as ImageLoader builds it, so the url and sizes must match those used to
	 * load the bitmap. The bitmap is recycled, so no view may still draw it.
	 */
	public void recycleBitmap(String url, int iv_width, int iv_height) {
		String cacheKey = ImageLoader.getCacheKey(url, iv_width, iv_height);

		if (cache != null && cache.containsKey(cacheKey)) {
			Bitmap bitmap = cache.remove(cacheKey);
			bitmap.recycle();
			LogTools.showLog("bitmap", "recycle bitmap:" + bitmap);
		}
	}

	/**
	 * Returns null when the url and size pair was never cached or was already recycled.
	 */
	public Bitmap getBitmapFromCache(String url, int iv_width, int iv_height) {
		String cacheKey = ImageLoader.getCacheKey(url, iv_width, iv_height);
		if (cache != null && cache.containsKey(cacheKey)) {
			return cache.get(cacheKey);
		}
		return null;
	}

	public boolean ismIsDrawing() {
		return mIsDrawing;
	}

	/**
	 * 
	 * @param piData
	 * @param theme
	 * @param pageNo
	 */
	public void setPiData(PiData piData, int theme, int pageNo) {

		LogTools.showLog("devB", "setPiData piData:" + piData);
		// A null piData is ignored, with no window, trim or LOAD_OK message.
		if (piData != null) {
			PiWindowView currentView;
			// The prompt variant is used for the first window with pageNo of at least 1 while the
			// stored flag is true. The flag is then saved as false, so the prompt appears once
			// across runs.
			if (pageNo >= 1 && showPrompt) {
				currentView = new PiWindowView(this, imageLoader, theme, true);
				showPrompt = false;
				Tools.setBooleaninformain("showPrompt", false, getContext());
			} else {
				currentView = new PiWindowView(this, imageLoader, theme, false);
			}

			currentView.setTTData(piData);
			mWindowView.add(currentView);

			DataPool.newInstance().addFlowNews(piData.getFlowNews());

			// Schedules a trim 20 ms later, so the new window is added before old ones are
			// considered.
			removeTop();

			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(PiScrollView.LOAD_OK);
			} else {
				LogTools.e(TAG, "setPiData uiHandler = null");
			}

			// The first-load notification is posted once per instance, on the first non-null data.
			if (mIsFirstLoadingData) {
				NContext.getInstance().getNotificationCenter()
						.postNotification("FIRST_LOAD_DATA_SUCCESS", null);
				mIsFirstLoadingData = false;
			}
		}
	}

	/**
	 * Pre-fills the cache from files named by the MD5 of each item's composed URL under the
	 * bitmapCache disk dir. Missing files decode to null and are skipped. Entries use
	 * ImageLoader's key, so later loads of the same url and size hit the cache. RGB_565 uses two
	 * bytes per pixel instead of four.
	 */
	public void getBitmapFromLocal(PiData piData) {
		if (cache != null) {
			for (PiDataItem piDataItem : piData.items) {
				Bitmap photoBmp;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				photoBmp = BitmapFactory.decodeFile(BitmapCommonUtils
						.getDiskCacheDir(getContext(), "bitmapCache"
								+ File.separator
								+ GetFileMD5.getMD5Str(piDataItem.composeUrl())),
						options);
				if (photoBmp != null) {
					String key = ImageLoader.getCacheKey(
							piDataItem.composeUrl(), piDataItem.ivWidth,
							piDataItem.ivHeight);
					cache.put(key, photoBmp);
				}
			}
		}
	}

	/**
	 * Returns 0 when the first window has an empty child list, and 350 when its first child is
	 * null. With no windows or null mChilds it returns the previous value, 0 before any call.
	 */
	public int getFirstItemHeight() {
		if (mWindowView != null && mWindowView.size() > 0) {
			PiWindowView piWindowView = mWindowView.getFirst();
			if (piWindowView.mChilds != null) {
				if (piWindowView.mChilds.size() > 0) {
					View view = piWindowView.mChilds.get(0);
					if (view != null) {
						firstItemHeight = view.getHeight();
					} else {
						firstItemHeight = 350;
					}
				} else {
					return 0;
				}
			}
		}
		return firstItemHeight;
	}

	public void removeTop() {
		mRemoveChild.sendEmptyMessageDelayed(CAN_REMOVE, 20);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing is skipped entirely while detached from the window.
		if (!mIsDetached) {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogTools.showLog(TAG, "onAttachedToWindow");
		mIsDetached = false;
		// uiHandler must be non-null on the first attach, since it is used here without a check.
		if (isFirstSetdata) {
			uiHandler.sendEmptyMessage(PiScrollView.SHOW_MENU);
			isFirstSetdata = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsDetached = true;
		LogTools.showLog(TAG, "onDetachedFromWindow");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		LogTools.showLog(TAG, "-----------------onLayout-------------------");
		// Stacks windows from addHeight downward by each window's mHeight, e.g. heights 1200 and
		// 900 give tops 0 and 1200.
		int yScreen = addHeight;
		for (int i = 0, size = mWindowView.size(); i < size; i++) {
			PiWindowView window = mWindowView.get(i);
			window.Layout(0, yScreen, window.mWidth, window.mHeight + yScreen);
			yScreen = yScreen + window.mHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogTools.showLog(TAG, "--------------onMeasure------------------");
		// The exact total height is the sum of the PiData heights, e.g. 1200 + 900 = 2100, which
		// gives the enclosing ScrollView its full scroll range.
		mTotalHeight = addHeight;
		for (PiWindowView window : mWindowView) {
			int height = 0;
			if (window.mPiData != null) {
				height = window.mPiData.getHeight();
			}
			window.Measure(MeasureSpec.getSize(widthMeasureSpec), height);
			mTotalHeight += height;
		}
		heightMeasureSpec = MeasureSpec
				.makeMeasureSpec(mTotalHeight, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void showSettingDone() {
		if (!mShowSetting) {
			mShowSetting = true;
		}

	}

	/**
	 * Reloads images only in windows that contain the given scroll offset.
	 */
	public void checkFailBitmap(int scrollScope) {
		Iterator<PiWindowView> iterator = mWindowView.iterator();
		while (iterator.hasNext()) {
			PiWindowView window = iterator.next();
			if (window.isContainMe(scrollScope)) {
				window.reloadImg();
			}
		}
	}

	/**
	 * Debounces scroll events: frames arriving every 16 ms keep postponing the stop message, which
	 * fires 45 ms after the last one.
	 */
	public void onScrolling(int scrollY) {
		mIsDrawing = true;
		mScrollingHandler.removeMessages(0);
		mScrollingHandler.sendEmptyMessageDelayed(0, 45);
		mLastScrollY = scrollY;
	}

	/**
	 * An IOException from writing the newest window's cache is passed to the caller.
	 */
	public void saveLastPage() throws IOException {
		if (mWindowView != null) {
			if (mWindowView.size() > 0) {
				PiWindowView lastPage = mWindowView.getLast();
				lastPage.saveToDiskCache();
			}
		}
	}

	public void removeAllItemAndClear() {
		removeAllItem();

	}

	/**
	 * Full teardown: windows are detached, every cached bitmap is recycled, and the queue, loader
	 * and uiHandler are released. Nothing here recreates them, so setPiData afterwards builds
	 * windows with a null loader.
	 */
	private void removeAllItem() {
		LogTools.showLogB("StrenchListView uninit");
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.onDetacheFromWindow();
			}
			mWindowView.clear();
		}
		if (cache != null) {
			Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				Bitmap bitmap = entry.getValue();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			cache.clear();
		}

		firstCollectionPopupWindow = null;
		mTotalHeight = 0;
		childIndex = 0;
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		imageCache = null;
		if (imageLoader != null) {
			imageLoader.clear();
			imageLoader = null;
		}
		if (imageLoader != null) {
			imageLoader.clear();
			imageLoader = null;
		}
		uiHandler = null;
	}

	public void changeTheme(int theme) {
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.changeTheme(theme);
			}
		}

	}

	/***
	 * 销毁并保留第一个piwindow的图片
	 */
	public void removeAllStayFist() {
		PiWindowView keepedPiWindow = null;
		if (mWindowView != null) {
			// removeFirst throws NoSuchElementException on an empty list. The kept first window
			// keeps its bitmaps, and the cache map is not emptied.
			keepedPiWindow = mWindowView.removeFirst();
			keepedPiWindow.onDetacheFromWindowStayBitmap();
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.onDetacheFromWindow();
			}
			mTotalHeight = 0;
			childIndex = 0;
			mWindowView.clear();
		}
	}

	/**
	 * Broadcast to every window; each window decides by id whether the change applies to it.
	 */
	public void onCollection(String id, boolean collection, int cNum,
			boolean isFaverSb) {
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.onCollect(id, collection, cNum, isFaverSb);
			}
		}
	}

	public void upCommentNum(String id, int commentNum) {
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.upCNum(id, commentNum);
			}
		}

	}

	public void onApper(String infoId, boolean resultMsg) {
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.onApper(infoId, resultMsg);
			}
		}

	}

	public void updateWindowCTM() {
		if (mWindowView != null) {
			for (PiWindowView piWindowView : mWindowView) {
				piWindowView.updateCurrentCTM();
			}
		}
	}

}
