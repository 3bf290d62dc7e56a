/*
 * Hosts the scrolling feed (PiScrollView) under a top settings bar and layers welcome, loading,
 * user-guide and tips overlays over it. After inflation, initView either shows the welcome view
 * and waits for "USER_CONTRACT_AGREED", or goes straight to loading and InitLogic. InitLogic
 * reports back through the NContext notification center, and "INIT_ESSENTIAL_TASK_SUCCESS" runs
 * initMainViews, which wires the bar and starts loading data. The host drives visibility through
 * setId with the sentinel ids -888, -999 and -777. Attaching registers the broadcast receiver and
 * the network observer; detaching undoes both and releases NContext.
 */
package com.alnedex.newpiflow.widget;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.newpiflow.tools.BuildConfigUtil;
import com.alnedex.newpiflow.tools.Graphics;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.uiLogic.EventLogic;
import com.alnedex.newpiflow.uiLogic.InitLogic;
import com.alnedex.newpiflow.uiLogic.LoadingViewLogic;
import com.alnedex.newpiflow.uiLogic.TipsLogic;
import com.alnedex.newpiflow.uiLogic.WelcomeViewLogic;
import com.alnedex.newpiflow.userguide.SelectInterestActivity;
import com.alnedex.newpiflow.userguide.UserGuideActivity;
import com.alnedex.newpiflow.widget.other.FirstBottomPopupWindow;
import com.alnedex.newpiflow.widget.other.MoreSettingPopupWindow;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.URLS;
import com.alnedex.se.event.Event;
import com.alnedex.se.event.NotificationCenterBroadcastReceiver;
import com.alnedex.se.model.Const;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.Tools;

import java.util.Observable;
import java.util.Observer;

/**
 * 
 * 类名称：PiflowView
 * 
 * 类描述：Piflow框架的View
 * 
 */
public class PiflowView extends FrameLayout {
	private static final String TAG = "PiflowView";

	/**
	 * Broadcast action the receiver below listens for; receiving it shows the tips bubble once.
	 */
	public static final String FINISH_USER_GUIDE = "finish_user_guide";

	private Context mContext;

	/**
	 * 设置弹出的View
	 */
	private ViewGroup settingView;

	/**
	 * Inflated guide entry container, non-null while it is on screen; setId(-999) reads it to
	 * choose between showing tips and auto-refreshing.
	 */
	private View mUserGuideEntryView;

	private ImageView channel; // 进入频道选择页面
	/**
	 * Overlay image that changeTheme fills for the black theme and clears for the white one.
	 */
	private ImageView blackHoverView; // 用于制造黑暗

	private ImageView ivSetting;
	private PiScrollView piScrollView;

	/**
	 * With false, dispatchTouchEvent consumes every event, so no child sees a touch until this is
	 * set back to true.
	 */
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	private boolean canTouch = true;
	private PiflowInfoManager mPiflowInfoManager;
	private EventLogic mEventLogic;

	/**
	 * Filled in by the hasNewVersion callback in init; read by init, changeSettingTheme and the
	 * settings popup when it is first built.
	 */
	private boolean hasNewVer;
	private static final int DEFAULT_THEME = 0;

	private TipsLogic mTipsLogic;

	/**
	 * Static, so it is shared by every instance; init() loads it from the stored "theme" value.
	 */
	public static int currentTheme = DEFAULT_THEME;

	private View toptipsView = null;

	/**
	 * Time of the last accepted channel click, used for the one-second debounce.
	 */
	private long firstTime = 0;

	private MoreSettingPopupWindow moreSettingPopupWindow;
	private FirstBottomPopupWindow firstBottomPopupWindow;

	/**
	 * True between setId(-999) and setId(-888); only then does a switch to mobile network show a
	 * toast.
	 */
	private boolean mIsViewActive = false;
	/**
	 * Handles two actions: the guide-finished broadcast shows tips, and a system-dialog close
	 * caused by Home or Recents dismisses the settings popup.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FINISH_USER_GUIDE.equals(action)) {
				showTipsView();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        // 短按Home键
                    	LogTools.showLog("piflow", "------onReceive press home-------");
                		if(moreSettingPopupWindow != null){
                			moreSettingPopupWindow.dismiss();
                		}
                    }else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
                    	// 长按HOME键
                    	LogTools.showLog("piflow", "------onReceive long press recent button-------");
                		if(moreSettingPopupWindow != null){
                			moreSettingPopupWindow.dismiss();
                		}
                    }
                }
			}
		}
		
	}
	/**
	 * A single instance, so the same object is unregistered on detach that was registered on
	 * attach.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();

	/**
	 * Fired on "FIRST_LOAD_DATA_SUCCESS". It hides loading, and on first run shows the guide entry
	 * 1300 ms later and turns the welcome flag off. clearLoadingView is posted rather than called
	 * directly, so its observer removals run after this update has returned.
	 */
	private Observer mLoadDataSuccessObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			mLoadingViewLogic.hideLoading();
			if (UserConfigUtil.canShowWelcome(getContext())) {
				NContext.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getGuideView(getContext());
						UserConfigUtil.disableShowWelcome(getContext());
					}
				}, 1300);
			}
			NContext.getInstance().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					clearLoadingView();
				}
			}, 0);

		}
	};

	/**
	 * Shows the full failure view and adds the reload observer again, so a retry started from the
	 * loading view still reaches this class.
	 */
	private Observer mLoadDataFailedObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			LogTools.e(TAG, "load data failed");
			if (mLoadingViewLogic != null) {
				mLoadingViewLogic.showLoadingFailureFull();
			}
			NContext.getInstance().getNotificationCenter()
					.addObserver("START_RELOADING_DATA", mReLoadDataOberver);
		}
	};

	private Observer mUserContractAgreedEventObserver;

	private WelcomeViewLogic mWelcomeViewLogic;

	/**
	 * Fired on "START_RELOADING_DATA". If the essential init never finished it reruns
	 * updateUserConfig; otherwise it only restarts the feed load.
	 */
	private Observer mReLoadDataOberver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			getLoadingViewLogic().showLoading();// update mLoadingViewLogic as necessary
			if (!mHasInited) {// 如果还没有完成初始化，再次发起初始化
				updateUserConfig();
			} else {
				// 如果初始化已经完成，仅仅重新读取数据即可
				if (piScrollView != null) {
					piScrollView.startLoadData();
				}
			}

		}
	};

	private LoadingViewLogic mLoadingViewLogic;

	private TextView tipsViewText;

	private View tipsView;

	/**
	 * Set to true only by the "INIT_ESSENTIAL_TASK_SUCCESS" observer in updateUserConfig.
	 */
	private boolean mHasInited = false;// 记录UI的初始化状态
	private InitLogic mInitLogic = null;
	/**
	 * On CMNET or CMWAP it toasts only while the view is active. Any other network type hides the
	 * mobile-data tips.
	 */
	private Observer mNetworkChangedObserver = new Observer() {
		
		@Override
		public void update(Observable observable, Object data) {
			NetWorkUtil.netType type = NetWorkUtil.getAPNType(getContext());
			LogTools.d(TAG, "Network Changed, type = " + type);
			if (type == NetWorkUtil.netType.CMNET || type == NetWorkUtil.netType.CMWAP) {
				if (mIsViewActive) {
					ToastTools.showToast(mContext, R.string.network_tips_mobile_network);
				}
			} else {
				if (mTipsLogic != null) {
					mTipsLogic.hide();
				}
			}
		}
	};

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PiflowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor stores the context and calls init(), so the theme is read before
		// inflation finishes.
		mContext = context;
		init();
	}

	public PiflowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PiflowView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * On every layout pass, if the loading view has a top failure label, its background becomes
	 * the wallpaper region at its own size. For example, a 1080×120 label asks
	 * Graphics.getWallpaper for Rect(0,0,1080,120), and its text turns white when a bitmap comes
	 * back.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(mLoadingViewLogic == null){
			return;
		}
		TextView topFailureTv = mLoadingViewLogic.getTopFailureTv();
		if(topFailureTv == null){
			return;
		}
		Rect rect = new Rect(0, 0, topFailureTv.getWidth() , topFailureTv.getHeight());
		Bitmap bp =Graphics.getWallpaper(getContext(), rect);
		if(bp != null){
			topFailureTv.setBackground(new BitmapDrawable(bp));
			topFailureTv.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LogTools.d(TAG, "piflow view onFinishInflate");
		// Runs here rather than in a constructor because initView looks up child views, which
		// exist only after inflation.
		initView();
	}

	private void init() {
		BuildConfigUtil.initConfig(getContext());
		// Reads the persisted theme into the static field, falling back to DEFAULT_THEME.
		currentTheme = Tools.getInformain("theme", DEFAULT_THEME, getContext()); 

		LogTools.showLog("piflow", "process name:" + Const.CONTEXT_PK_NAME);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with unInit on detach: event registration and receiver here, their removal there.
		initEvent();
		registBroadcastReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unInit();
	}

	/**
	 * Tears down in order: notification listeners, receiver, LocationService, InitLogic,
	 * EventLogic and tips. NContext.release comes last because the earlier steps still use
	 * NContext's notification center.
	 */
	private void unInit() {
		LogTools.d(TAG, "unInit enter");

		unInitEvent();
		unRegistBroadcastReceiver();

		getContext().stopService(
				new Intent(getContext(), LocationService.class));

		if (mInitLogic != null) {
			mInitLogic.release();
			mInitLogic = null;
		}

		if (mEventLogic != null) {
			mEventLogic.unregister();
		}

		if (mTipsLogic != null) {
			mTipsLogic = null;
		}

		// 清空空缤的所有数据
		NContext.release();
	}

	private void registBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(FINISH_USER_GUIDE);
		mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getContext().registerReceiver(receiver, mFilter);
	}

	private void unRegistBroadcastReceiver() {
		// Assumes onAttachedToWindow registered the receiver; Android throws
		// IllegalArgumentException when unregistering one that was never registered.
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (canTouch) {
			return super.dispatchTouchEvent(ev);
		}
		// Returning true marks the event as handled, so it never reaches children while touch is
		// disabled.
		return true;
	}

	/**
	 * Called when essential init succeeds. It registers a new EventLogic on every call, but the
	 * view lookup and listener wiring run only while settingView is still null.
	 */
	public void initMainViews() {
		LogTools.showLog("piflow", "222process name:" + Const.CONTEXT_PK_NAME);
		mEventLogic = new EventLogic(getContext());
		mEventLogic.register();
		if (settingView == null) {
			settingView = (ViewGroup) findViewById(R.id.settingview);
			toptipsView = findViewById(R.id.toptips);
			// INVISIBLE rather than GONE, so the tips strip keeps its layout space.
			toptipsView.setVisibility(View.INVISIBLE);
			toptipsView.setTranslationY(0);
			if (piScrollView == null) {
				piScrollView = (PiScrollView) findViewById(R.id.piscrollview);
			}
			piScrollView.setVisibility(View.VISIBLE);
			piScrollView.startLoadData();

			channel = (ImageView) settingView
					.findViewById(R.id.channel_set_loge_img);
			ivSetting = (ImageView) settingView
					.findViewById(R.id.more_set_loge_img);

			// Full opacity: alpha becomes (int)(255 * 1f) = 255.
			setBackground(1f);

			if (currentTheme == PiScrollView.THEME_BLACK) {
				channel.setImageResource(R.drawable.main_topbar_select_black);
				ivSetting
						.setImageResource(R.drawable.main_topbar_menu_black);
			} else {
				ivSetting.setImageResource(
						R.drawable.main_topbar_select_white);
				channel.setImageResource(
						R.drawable.main_topbar_menu_white);
			}
			// Uses the feed's info manager; init creates a new one if this is null.
			init(piScrollView.getPiflowInfoManager());
			channel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 用于防止误触
					if ((System.currentTimeMillis() - firstTime) > 1000) {
						firstTime = System.currentTimeMillis();
					} else {
						return;
					}
					// 点击的时候缩放动画
					ScaleAnimation mLitteAnimation = new ScaleAnimation(1.0f,
							0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					mLitteAnimation.setDuration(200);
					AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

					mLitteAnimation
							.setInterpolator(accelerateDecelerateInterpolator);
					mLitteAnimation.setRepeatMode(Animation.REVERSE);
					channel.startAnimation(mLitteAnimation);

					Intent intent = new Intent(getContext(),
							SelectInterestActivity.class);

					// Passes the stored theme as "mode" so the interest picker can match it.
					intent.putExtra(
							"mode",
							Tools.getInformain("theme", DEFAULT_THEME,
									getContext()));
					ContextUtil.startActivity(getContext(), intent);

					mPiflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A,
							mContext.getResources().getString(
									R.string.upload_channel_text));
				}
			});

			ivSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击的时候缩放动画
					ScaleAnimation mLitteAnimation = new ScaleAnimation(1.0f,
							0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					mLitteAnimation.setDuration(200);
					AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

					mLitteAnimation
							.setInterpolator(accelerateDecelerateInterpolator);
					mLitteAnimation.setRepeatMode(Animation.REVERSE);
					ivSetting.startAnimation(mLitteAnimation);

					// The popup is built once and reused, so the hasNewVer it receives is the
					// value at the first click.
					if (moreSettingPopupWindow == null) {
						moreSettingPopupWindow = new MoreSettingPopupWindow(
								getContext(), mPiflowInfoManager, hasNewVer);
						
						moreSettingPopupWindow.setItemOnClickListener(new MoreSettingPopupWindow.ItemOnClickListener() {
							
							@Override
							public void clickUserLogin() {
							}
							
							@Override
							public void clickThress() {
								// Toggles between the two themes and resets the feed with the new
								// one.
								if (piScrollView.getCurrentTheme() == PiScrollView.THEME_WHITE) {
									piScrollView.changeThemeAndReset(PiScrollView.THEME_BLACK);
									
								} else {
									piScrollView.changeThemeAndReset(PiScrollView.THEME_WHITE);
								}
							}
							
							@Override
							public void clickTwo() {
							}
							
							@Override
							public void clickOne() {
							}

						});
						
					}
					// Shown at (0,0) through settingView's window; changeText and update then
					// refresh its content and layout.
					moreSettingPopupWindow.showAtLocation(settingView, Gravity.NO_GRAVITY, 0, 0);
					moreSettingPopupWindow.changeText();
					moreSettingPopupWindow.update();

					mPiflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext
							.getResources()
							.getString(R.string.upload_more_setting_text));
				}
			});
		}
	}
	
	
	/*
	 * 判断window还可以不可以消失 让手势滑动的不太冲动
	 */
	private boolean settingViewCanDismiss() {
		// Returns false until both views exist, then true only once the feed has scrolled past the
		// bar's height. With a 150 px bar, scrollY 200 gives true and 100 gives false.
		if (!(piScrollView != null && settingView != null)) {
			return false;
		}
		return piScrollView.getScrollY() > settingView.getHeight();
	}

	/*
	 * create guide view
	 */
	public void getGuideView(final Context context) {
		LogTools.d(TAG, "getGuideView");
		// A ViewStub leaves the hierarchy once inflated, so on later calls this lookup returns
		// null and the method does nothing.
		ViewStub viewStub = (ViewStub) findViewById(R.id.guide_entry_view);
		if (viewStub != null) {
			viewStub.inflate();
			final View container = findViewById(R.id.pi_guide_ly);
			mUserGuideEntryView = container;
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.user_guide_entry_bottom_in);
			container.startAnimation(animation);

			// An empty listener makes the container consume clicks so they do not fall through to
			// the feed beneath.
			OnClickListener clear = new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			};
			container.setOnClickListener(clear);

			Button agreeBtn = (Button) findViewById(R.id.pi_guide_agree_btn);
			agreeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Slides the entry out and starts UserGuideActivity 500 ms later;
					// mUserGuideEntryView keeps its reference on this path.
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.user_guide_entry_bottom_out);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							container.setVisibility(View.GONE);
						}
					});

					container.startAnimation(animation);

					NContext.getInstance().getHandler()
							.postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(context,
											UserGuideActivity.class);

									ContextUtil.startActivity(context, intent);
								}
							}, 500);
				}
			});

			Button cancelBtn = (Button) findViewById(R.id.pi_guide_cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores piflow_guide = false, then after the slide-out drops the reference
					// and shows the tips bubble.
					Tools.setBooleaninformain("piflow_guide", false, context);// 这里保存状态
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.user_guide_entry_bottom_out);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							container.setVisibility(View.GONE);
							mUserGuideEntryView = null;
							showTipsView();
						}
					});
					container.startAnimation(animation);
				}
			});

			// Sets the guide text to size 15 through TextViewTools, in px units.
			TextViewTools.setTextViewSizeByComplexUnitPx(mContext,
					(TextView) findViewById(R.id.pi_guide_tv), 15);
		}
	}

	private void showTipsView() {
		// Needs the feed to exist; the stub lookup makes the tips appear at most once per inflated
		// layout.
		if (piScrollView != null) {
			final ViewStub viewStub = (ViewStub) findViewById(R.id.guide_tips_view);
			if (viewStub != null) {
				viewStub.inflate();
				tipsView = findViewById(R.id.pi_user_guide_hint);
				
				tipsViewText = (TextView) findViewById(R.id.user_guide_hint_textview);
				// 12 dp converted to pixels, then applied as a pixel size.
				tipsViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(),12));
				tipsView.setAlpha(0.f);
				tipsView.animate().alpha(1.f).setDuration(300).start();

				// new Handler() binds to the calling thread's Looper, so this must run on the UI
				// thread.
				Handler handler = new Handler();
				// After 3300 ms the bubble hides, and the settings bar fades too if the feed has
				// scrolled past it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tipsView.setVisibility(View.GONE);
						if(settingViewCanDismiss()){
							dissmissView();
						}
					}
				}, 3300);// 显示3.3s后消失
			}
		}
	}

	public void removeUserGuideView() {
		// Hides the guide entry at once with no animation and clears the reference that
		// setId(-999) checks.
		if (mUserGuideEntryView != null) {
			mUserGuideEntryView.setVisibility(View.GONE);
			mUserGuideEntryView = null;
		}
	}

	private boolean isTipsShowing() {
		if (tipsView != null) {
			// isShown is true only when the view and all its ancestors are visible and attached.
			return tipsView.isShown();
		}

		return false;
	}
	
	public void setBackground(float percent) {
		// Alpha is (int)(255 * percent), so percent is expected in 0..1; 0.5 gives 127. Themes
		// other than white and black leave the background unchanged.
		int color = 255;
		switch (currentTheme) {
		case PiScrollView.THEME_WHITE:
			setBackgroundColor(Color
					.argb((int) (color * percent), 247, 247, 247));
			break;
		case PiScrollView.THEME_BLACK:
			setBackgroundColor(Color.argb((int) (color * percent), 20, 20, 20));
			break;
		default:
			break;
		}
	}

	public void changeTheme(int theme) {
		// Does nothing if the feed already uses this theme. Otherwise it persists the theme and
		// sets an opaque background, hover image and bar icons.
		if(piScrollView.getCurrentTheme() != theme){
			piScrollView.setCurrentTheme(theme);
			Tools.setInformain("theme", theme, getContext());
			switch (theme) {
			case PiScrollView.THEME_WHITE:
				setBackgroundColor(Color.argb(255, 247, 247, 247));
				// Resource id 0 clears the overlay image.
				blackHoverView.setImageResource(0);
				break;
			case PiScrollView.THEME_BLACK:
				setBackgroundColor(Color.argb(255, 20, 20, 20));
				blackHoverView.setImageResource(R.drawable.main_item_back_theme_hover);
				break;
			default:
				break;
			}
			
			changeSettingTheme(theme);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void changeSettingTheme(int theme){
		// hasNewVer switches the settings icon to the version-update variant for the current
		// theme.
		if (theme == PiScrollView.THEME_BLACK) {
			channel.setImageResource(R.drawable.main_topbar_select_black);
			if(hasNewVer){
				ivSetting.setImageResource(R.drawable.icon_tool_version_up2_black);
			} else {
				ivSetting
				.setImageResource(R.drawable.main_topbar_menu_black);
			}
		} else {
			channel.setImageResource(R.drawable.main_topbar_menu_white);
			if(hasNewVer){
				ivSetting.setImageResource(R.drawable.icon_tool_version_up2);
			} else {
			ivSetting.setImageResource(
					R.drawable.main_topbar_select_white);
			}
		}
	}
	
	public void init(PiflowInfoManager piflowInfoManager) {

		// Falls back to a new manager when the feed has none.
		if (piflowInfoManager == null) {
			mPiflowInfoManager = new PiflowInfoManager(mContext);
		} else {
			mPiflowInfoManager = piflowInfoManager;
		}
		// The check below reads hasNewVer as it stands when hasNewVersion returns. A result
		// delivered later only updates the field, and changeSettingTheme and the popup pick it up
		// afterwards.
		mPiflowInfoManager.hasNewVersion(new DownloadCallback<Boolean>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(String speed, long fileSize, int percent) {

			}

			@Override
			public void onSuccess(Boolean t) {
				hasNewVer = t;

			}

			@Override
			public void onFailure(String strMsg) {

			}
		});
		
		//如果升级，则显示小红点
		if(hasNewVer){

			if (currentTheme == PiScrollView.THEME_BLACK) {
				ivSetting.setImageResource(R.drawable.icon_tool_version_up2_black);
			} else {
				ivSetting
				.setImageResource(R.drawable.icon_tool_version_up2);
			}
		}
	}

	public boolean canDisMissSettingView() {
		// Uses the same condition as dissmissView, so callers can test beforehand whether a
		// dismiss would act.
		return !isTipsShowing() && settingView != null
				&& settingView.isShown();
	}

	@SuppressWarnings("deprecation")
	public void dissmissView() {
		// Hides the tips strip at once, then fades the bar over 200 ms and makes it GONE only when
		// the fade ends.
		if (!isTipsShowing() && settingView != null && settingView.isShown()) {
			toptipsView.setVisibility(View.GONE);
			settingView.animate().alpha(0.f).setDuration(200)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							settingView.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
		}
	}

	public void showView() {
		// Skips the call if the bar is already showing. setListener(null) matters because
		// animate() reuses one animator, and a listener left over from dissmissView would
		// otherwise set the bar GONE again after this fade-in.
		if (settingView == null || settingView.isShown()) {
			return;
		}
		settingView.setVisibility(View.VISIBLE);
		settingView.setAlpha(0.f);
		settingView.animate().alpha(1.f).setDuration(200).setListener(null);
	}

	public View getTopTipsView() {
		return toptipsView;
	}

	/**
	 * Returns 0 before initMainViews has found the strip.
	 */
	public int getTopTipsViewHeight() {
		if (toptipsView != null) {
			return toptipsView.getHeight();
		}
		return 0;
	}

	public void showTopTipsView() {
		if (toptipsView != null) {
			// Show and remove toggle between VISIBLE and INVISIBLE, never GONE, so the layout does
			// not shift.
			toptipsView.setVisibility(View.VISIBLE);
			toptipsView.invalidate();
		}
	}

	public void removeTopTipsView() {
		if (toptipsView != null) {
			toptipsView.setVisibility(View.INVISIBLE);
			toptipsView.invalidate();
		}
	}

	@Override
	public void removeAllViews() {
		// Also empties the feed and drops the reference, so later null checks skip the feed.
		super.removeAllViews();
		LogTools.showLog("dev.user", "launcher off piflow removeAllViews");
		if (piScrollView != null) {
			piScrollView.removeAllViews();
		}
		piScrollView = null;
	}

	@Override
	public void setId(int id) {
		// Besides setting the id, three sentinel values act as commands from the host: -888 runs
		// the hide path, -999 the show path, and -777 saves feed data.
		super.setId(id);
		Intent intent = new Intent(getContext(), LocationService.class);
		if (-888 == id) {
			LogTools.showLogB("setid -888");// 隐藏
			if (mPiflowInfoManager != null) {
				// Reports 1 with the current time on hide; the show path reports 0.
				mPiflowInfoManager.updateIntoPiflowScreenFun(1,
						System.currentTimeMillis());
				mPiflowInfoManager.onDestroy();
			}

			if (piScrollView != null) {
				piScrollView.keepLastScreen();
			}
			getContext().stopService(intent);
			// Stores the hide time under "auto".
			Tools.setInformain("auto", System.currentTimeMillis(), getContext());
			mIsViewActive = false;

		} else if (-999 == id) {// 显示
			mIsViewActive = true;
			// 在第一次安装并且打开时不启动定位
			if (!UserConfigUtil.canShowWelcome(getContext())) {
				getContext().startService(intent);
				LogTools.showLogB("setid -999");
				if (mPiflowInfoManager != null) {
					mPiflowInfoManager.updateIntoPiflowScreenFun(0,
							System.currentTimeMillis());
				}
				
				//自动刷新只有在移动网络情况下才会不触发
				NetWorkUtil.netType type = NetWorkUtil.getAPNType(getContext());
				// On CMNET or CMWAP with no guide entry on screen, it shows the mobile-data tips
				// instead of refreshing. In any other case the feed auto-refreshes.
				if ((type == NetWorkUtil.netType.CMNET || type == NetWorkUtil.netType.CMWAP) && mUserGuideEntryView == null) {
					// 显示用户引导界面的时候不需要自动刷新
					if(mTipsLogic == null){
						mTipsLogic = new TipsLogic(getContext(), mPiflowInfoManager);
						mTipsLogic.inflateView(this);
					}
					mTipsLogic.showTips();
				} else if (piScrollView != null) {
					LogTools.e(TAG, "piScrollView.autoRefresh");
					piScrollView.autoRefresh();
				}
				URLS.change("https://api.example/");
			}
		} else if(-777 == id){
			if (piScrollView != null) {
				piScrollView.saveDataConfigurationChanged();
			}
		}

	}

	public void finishSelf() {
		if (piScrollView != null) {
			piScrollView.finishWithAnim();
		}
	}

	private void initView() {
		// First run shows the welcome view and waits for agreement. Later runs go straight to
		// loading, or to the failure view when offline, from which a retry fires
		// "START_RELOADING_DATA".
		if (UserConfigUtil.canShowWelcome(getContext())) {
			LogTools.e(TAG, "init welcome view");
			if (mWelcomeViewLogic == null) {
				mWelcomeViewLogic = new WelcomeViewLogic(getContext());
				mWelcomeViewLogic.inflateView(this);
				// On agreement it shows loading, starts InitLogic and removes the welcome view.
				mUserContractAgreedEventObserver = new Observer() {

					@Override
					public void update(Observable observable, Object data) {
						LogTools.showLog("pfilow", "----WelcomeView agree update-----");
						getLoadingViewLogic().showLoading();// update
														// mLoadingViewLogic
														// as necessary
						updateUserConfig();
						clearWelcomeView();
					}
				};
				NContext.getInstance().getNotificationCenter()
						.addObserver("USER_CONTRACT_AGREED", mUserContractAgreedEventObserver);
			}
		} else {
			LogTools.d(TAG, "do not need init welcome view");
			if (NetWorkUtil.isNetworkAvailable(mContext)) {
				getLoadingViewLogic().showLoading();
				updateUserConfig();
			} else {
				getLoadingViewLogic().showLoadingFailureFull();
			}
		}
		// Looked up here because changeTheme uses it, and that can run before initMainViews.
		blackHoverView = (ImageView) findViewById(R.id.main_item_back_theme_hover);
		if (piScrollView == null) {
			piScrollView = (PiScrollView) findViewById(R.id.piscrollview);
		}
	}

	private void clearWelcomeView() {
		// Deferred by 10 ms, so the agreement observer is removed outside its own update call.
		NContext.getInstance().getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mWelcomeViewLogic != null) {
					mWelcomeViewLogic.removeView(PiflowView.this);
					mWelcomeViewLogic = null;
				}
				NContext.getInstance()
						.getNotificationCenter()
						.removeObserver("USER_CONTRACT_AGREED",
								mUserContractAgreedEventObserver);
				mUserContractAgreedEventObserver = null;
			}
		}, 10);
	}

	private LoadingViewLogic getLoadingViewLogic() {
		// Created lazily on first use. The three loading observers are registered only in this
		// branch, so they are added once per LoadingViewLogic.
		if (mLoadingViewLogic == null) {
			// 延迟创建
			mLoadingViewLogic = new LoadingViewLogic(getContext(),
					R.layout.loading_view);
			// Makes the loading view fire "START_RELOADING_DATA" when a reload starts, which
			// reaches mReLoadDataOberver.
			mLoadingViewLogic.setEventWhenStartLoad("START_RELOADING_DATA");
			mLoadingViewLogic.inflateView(this);
			NContext.getInstance().getNotificationCenter()
					.addObserver("FIRST_LOAD_DATA_SUCCESS", mLoadDataSuccessObserver);
			NContext.getInstance().getNotificationCenter()
					.addObserver("LOAD_DATA_FAILED", mLoadDataFailedObserver);
			NContext.getInstance().getNotificationCenter()
					.addObserver("START_RELOADING_DATA", mReLoadDataOberver);
		}
		return mLoadingViewLogic;
	}
	

	public void showBottomPopWindow( ImageView noLick) {

		// Reused until dismissBottomPopWindow nulls it; the next show then builds a fresh popup
		// with the new image.
		if(firstBottomPopupWindow == null){
			firstBottomPopupWindow = new FirstBottomPopupWindow(getContext(), this,  noLick);
		}
		firstBottomPopupWindow.showAtLocation(this, Gravity.BOTTOM|Gravity.LEFT, 0, 0);
		firstBottomPopupWindow.update();
	}	
	
	public void dismissBottomPopWindow() {
		if (firstBottomPopupWindow != null) {
			firstBottomPopupWindow.dismiss();
			firstBottomPopupWindow = null;
		}
	}
	private void clearLoadingView() {
		LogTools.d(TAG, "clearLoadingView enter");
		// Removal uses the same observer instances that getLoadingViewLogic added, so it runs
		// before the fields are nulled.
		if (mLoadingViewLogic != null) {
			mLoadingViewLogic.removeView(this);
		}
		mLoadingViewLogic = null;
		NContext.getInstance().getNotificationCenter()
				.removeObserver("FIRST_LOAD_DATA_SUCCESS", mLoadDataSuccessObserver);
		NContext.getInstance().getNotificationCenter()
				.removeObserver("LOAD_DATA_FAILED", mLoadDataFailedObserver);
		NContext.getInstance().getNotificationCenter()
				.removeObserver("START_RELOADING_DATA", mReLoadDataOberver);
		mLoadDataSuccessObserver = null;
		mReLoadDataOberver = null;
	}

	private void updateUserConfig() {
		// 初始化相关东西
		if (mInitLogic == null) {
			NContext.getInstance().getNotificationCenter()
					.addObserver("INIT_ESSENTIAL_TASK_SUCCESS", new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							LogTools.d(TAG, "INIT_ESSENTIAL_TASK_SUCCESS");
							mHasInited = true;
							initMainViews();
							NContext.getInstance().getNotificationCenter()
									.removeObserver("INIT_ESSENTIAL_TASK_SUCCESS", this);
						}
					});

			NContext.getInstance().getNotificationCenter()
					.addObserver("INIT_ASYNC_TASK_FINISH", new Observer() {
						@Override
						public void update(Observable observable, Object data) {
							NContext.getInstance().getNotificationCenter()
									.removeObserver("INIT_ASYNC_TASK_FINISH", this);
							LogTools.d(TAG, "INIT_ASYNC_TASK_FINISH");
							mInitLogic = null;
						}
					});
			mInitLogic = new InitLogic(getContext());
		}
		mInitLogic.init();
	}

	private void initEvent() {
		// Removed in unInitEvent with the same key and observer instance.
		NotificationCenterBroadcastReceiver.register(getContext(), Event.BROADCAST_RECEIVER_MASTER_VIEW);
		NContext.getInstance().getNotificationCenter().addObserver("NETWORK_CHANGED", mNetworkChangedObserver);
	}

	private void unInitEvent() {
		NotificationCenterBroadcastReceiver
				.unregister(getContext(), Event.BROADCAST_RECEIVER_MASTER_VIEW);
		NContext.getInstance().getNotificationCenter()
				.removeObserver("NETWORK_CHANGED", mNetworkChangedObserver);
	}
}
