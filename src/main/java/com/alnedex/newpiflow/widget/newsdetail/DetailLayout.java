/*
 * Shows one news item as a page inside a pager, in one of two modes chosen by `action`. For 0, it
 * builds an article from a `FlowNewsDetail`: text blocks, image views, bottom ads and
 * recommendation rows, plus hot comments that load lazily. For 2, it loads the item's link into a
 * `DetailWebView`. The host calls `initMember`, `setScrollView`, `setToolbarContainer` (and
 * `setActionBar` for web pages), then `changeByInfo`. That last call starts loading, and the
 * results come back through `handler` messages 100, 101 and 102. The pager callbacks
 * `onPageSelected` and `onPageScrollStateChanged` keep `selfShowing` and `isScrolling` current.
 * Those two flags gate bitmap display, read reports and reading-duration records, and
 * `recyleMemory` tears everything down.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.biz.UpdateDetailDurationBiz;
import com.alnedex.newpiflow.biz.WebViewToolsBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.login.Account;
import com.alnedex.newpiflow.login.AccountMgr;
import com.alnedex.newpiflow.login.LoginMgr;
import com.alnedex.newpiflow.login.LoginUtil;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.tools.SdcardUtil;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.uiLogic.ArticleAdViewLogic;
import com.alnedex.newpiflow.widget.ToolbarContainer;
import com.alnedex.newpiflow.widget.aligendText.AlignedTextView;
import com.alnedex.newpiflow.widget.articleDetail.ArticleFoot;
import com.alnedex.newpiflow.widget.comment.HotCommentView;
import com.alnedex.newpiflow.widget.other.CommentDialog;
import com.alnedex.newpiflow.widget.other.DetailMoreSettingDialog;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.BitmapUtils;
import com.alnedex.se.CommentManager;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.callback.BitmapLoadCallBack;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.callback.SimpleBitmapLoadCallBack;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsType;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Recommend;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.multimedia.AdLink;
import com.alnedex.se.model.multimedia.AdPhone;
import com.alnedex.se.model.multimedia.Avb;
import com.alnedex.se.model.multimedia.Banner;
import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.BitmapTools;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 二级页面布局
 */
public class DetailLayout extends RelativeLayout implements View.OnClickListener, NewsDetailSettingBiz.FontSizeChange
{
    /**
     * Set by `initMember`; used to fetch the detail and hot comments and to report reads and ad or
     * function clicks.
     */
    protected PiflowInfoManager piflowInfoManager;



    private Resources mResources;
    /**
     * Set by `initMember`; it loads the header, content and banner images, and its memory cache
     * entries are cleared in `stopBitmapWorkAndRecyle`.
     */
    protected BitmapUtils bitmapUtils;
    /**
     * Set in `setData` for an image block holding more than one picture; supplies the grid view
     * and its image views, and is released in `recyleMemory`.
     */
    private GetDetailViewImages viewImages;
    /**
     * Header image at the top of the article; it shows `topBgUrl` when `needSetTopImgBg` accepted
     * the item, and gets a viewer index through `setTopImgClick`.
     */
    private WFNewsImageView mIv;
    //网址布局
    private BottomLineText originalTv;
    //二级页面上层所有布局
    private RelativeLayout topLy;
    //二级页面下层布局,即内容区域
    private LinearLayout contentLy;
    //用于显示分享，收藏，设置
    private ToolbarContainer toolbarContainer;

    /**
     * Only assigned for `action == 2`, after the web view stub is inflated in `changeByInfo`; null
     * for article pages, which is why web methods check it.
     */
    private DetailWebView mWebView;
    private EditText urlEt;
    private ProgressBar webPb;
    private ImageView shareTv,settingTv,resetButton,favorimg;
    private TextView commentTv,favorTv;

    private LinearLayout favorLayout;

    private View mWebLine , actionBar;

    /**
     * Finger position at `ACTION_DOWN` on an image, compared at `ACTION_UP` to tell a tap from a
     * drag.
     */
    private float oldX, oldY;
    /**
     * Time the photo viewer was last opened from an image; taps within 500 ms of it are ignored.
     */
    private long lastClickTime;
    /**
     * Shared debounce time for the share and setting buttons; a tap on either within 500 ms of the
     * last accepted one does nothing.
     */
    private long lastClickToobarTime;
    /**
     * Every content image URL in display order, handed to `PhotoShowActivity`. Each image view's
     * index equals its position here, because both advance together in `setData`.
     */
    private ArrayList<String> imgUrls;
    /**
     * Text blocks built by `setData`; `setStyleSkin` recolours them and `updateFontSizeUi` resizes
     * them.
     */
    private ArrayList<AlignedTextView> tvs;
    /**
     * Image views that need a bitmap, including one that matches the header and so is left out of
     * `contentLy`; `loadImage`, `setStyleSkin` and teardown walk this list.
     */
    private ArrayList<WFNewsImageView> ivs;

    /**
     * Copied from `currentPosition` at the start of `onPageSelected`. A read is reported or
     * duration started only when it differs, so re-selecting the same page counts nothing.
     */
    int prePage;//上一次选中的页面位置
    private int currentPosition;
    /**
     * True only while `selfPosition` equals the selected pager position; gates image display, read
     * reports and duration timing.
     */
    boolean selfShowing;//当前View是否显示

    private DetailScrollView scrollView;
    private LinearLayout layout, recommendContentLy;

    private RelativeLayout recommendLy;
    /**
     * Set while the toolbar slide-in runs and cleared on end or cancel, so repeated calls do not
     * restart the animation.
     */
    boolean barAnimShowing;

    private LinearLayout mDetailTitleWhenNoImageLayout;
    private TextView mTitleWhenNoImage;
    private TextView mSourceAndTimeWhenNoImage;

    private TextView titleView,detailTriangleView;

    private int deviceWidth;//屏幕宽度
    private int imageWidth;//图片宽度
    /**
     * Only 0 and 2 are handled by `loadAllData`, `changeByInfo` and the retry paths; any other
     * value loads nothing.
     */
    private int action;//操作类型 0：加载新闻详情，2：用WebView加载网页
    private String id, title,src,time;//新闻id、标题、来源、时间

    /**
     * 100：详情加载成功，101：详情加载失败，102：无网络
     */
    protected Handler handler = new Handler()
    {
        // Messages are handled on the looper the `Handler` was bound to when this view was
        // constructed. So `setData` and the view changes it makes run there, whichever thread the
        // download callback used.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    // Success path: builds the views from the detail, loads images only if this
                    // page is on screen, and schedules the reveal. It then resets the scroll
                    // view's pull-up and error state.
                    detail = (FlowNewsDetail) msg.obj;
                    loadSuccess = true;
                    setData(detail);
                    if (selfShowing) {
                        loadImage();
                    }
                    showContent(layout);
                    isLoading = false;
                    if (scrollView != null) {
                        scrollView.setNetError(false);
                        scrollView.setCanMoveUp(false);
                        scrollView.resetMoveUpState();
                    }
                    hideBottomNoNetHintView();
                    break;
                case 101:
                    //距开始加载不足1秒时延迟处理
                    if (Math.abs(System.currentTimeMillis() - loadDataTime) >= 1000) {
                        loadSuccess = false;
                        if (selfShowing) {
                            if (scrollView != null) {
                                scrollView.setCanMoveUp(true);
                            }
                            showBottomLoadingHintView();
                            setBottomLoadDefaultState();
                        }
                        // Clearing `isLoading` lets a pull-up or the next idle pager state call
                        // `loadData` again.
                        isLoading = false;
                        break;
                    }
                    handler.sendEmptyMessageDelayed(101, 1000);
                    break;
                case 102:
                    // Same one-second hold as failure 101, but this path ends in the no-network
                    // view instead of the spinner's default state.
                    if (Math.abs(System.currentTimeMillis() - loadDataTime) >= 1000) {
                        loadSuccess = false;
                        if (selfShowing) {
                            if (scrollView != null) {
                                scrollView.setCanMoveUp(true);
                            }
                            hideBottomLoadingHintView();
                        }
                        isLoading = false;
                        if (selfShowing) {
                            scrollView.setNetError(true);
                            showBottomNoNetHintView();
                        }
                        break;
                    }
                    handler.sendEmptyMessageDelayed(102, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Text size for new `AlignedTextView` blocks; set by `changeByInfo` and updated by
     * `onFontSizeChangeListener`.
     */
    private int fontSize;

    /**
     * `ua`, `rf` and `opw` (with `bp`) are passed unchanged to `WebViewToolsBiz.loadUrl` and
     * `WebActivity`. `recomReaded` holds the ids of read recommendations joined by '#', persisted
     * under the key "recomReaded".
     */
    private String ua,rf,opw,recomReaded;
    private String hUrl;
    /**
     * `comm` is the comment count shown in the toolbar. A nonzero `iscomm` turns both comment
     * buttons into a toast. `vCode` is the minimum installed version that counts as installed for
     * the app ad.
     */
    private int bp,vCode, comm,iscomm;
    /**
     * This page's pager position, set by `initMember` and compared in `onPageSelected`.
     */
    private int selfPosition;//当前View所在的页面位置

    private View noCommView;

    /**
     * Read only by the login listener in `isNeedShowLoginPrompt`, which reopens sharing when it
     * holds the share button id.
     */
    private int mLastTouchedId = -1;
    /**
     * `setStyleSkin` handles `PiScrollView.THEME_WHITE` and `THEME_BLACK`; other values change
     * nothing there.
     */
    private int theme;

    private int type,imgNum,favoriteNum,shareNum;
    private TextView praiseText;
    private HotCommentView commentView;
    private List<Comment> hotComments;
    /**
     * Start of the current reading session, subtracted from the time of `saveDetailDurationInfo`.
     */
    private long mDetailDurationStartTime;
    private UpdateDetailDurationBiz mUpdateDetailDurationBiz;
    /**
     * An id on this object marks a session as open. Saving it replaces it with a fresh one, so an
     * empty id means there is nothing to save and no touches to count.
     */
    private DetailDuration mDetailDuration;
    private int fromWhere;
    /**
     * Set as soon as hot comments are requested, so reaching the bottom again does not request
     * them twice.
     */
    private boolean showCommview = false;

    /**
     * Whether the page was opened by a tap; for main-flow items it selects source code 0 instead
     * of 1 in the read and duration reports.
     */
    private boolean click;

    /**
     * `detail` is the last delivered result; `currentDetail` is the one the views were built from,
     * and its comment count is kept in step with `comm`.
     */
    private FlowNewsDetail detail,currentDetail;

    public RelativeLayout getTopLy()
    {
        return topLy;
    }

    private FlowNewsinfo flowNewsinfo;

    /**
     * Zero means no read has been reported since the last `onPageSelected`; the two report paths
     * each bump it so a page reports once per selection.
     */
    private int webViewFinishCount;
    private boolean isLoading;
    /**
     * Set by `recyleMemory`; a pending reveal runnable in `showContent` checks it and does nothing
     * after teardown.
     */
    private boolean destory;
    /**
     * True while the pager is dragging or settling; bitmaps that arrive then are only stored on
     * the view and applied later by `loadImage`.
     */
    private boolean isScrolling;
    private boolean touchScrolling;
    /**
     * Start time of the current `loadData` request, used by the one-second hold in `handler`.
     */
    private long loadDataTime;
    /**
     * Set only by message 100, including for web pages, whose finished page triggers `loadData`.
     * Toolbar display, retries and duration timing depend on it.
     */
    private boolean loadSuccess;
    /**
     * Set by a touch-down after the web page finished; `shouldOverrideUrlLoading` uses it to tell
     * a user tap from a redirect, then clears it.
     */
    private boolean isWebClick;
    /**
     * True from `onPageStarted` or the first progress update until `onPageFinished`;
     * `webviewloaddata` and the retry paths do not start a load while it is set.
     */
    private boolean isWebLoading;
    /**
     * True once a page finished without an error. Until then, the web view's touch listener
     * consumes every touch and redirects load in place.
     */
    private boolean isWebViewPageFinish;

    public boolean isTouchScrolling()
    {
        return touchScrolling;
    }

    public void setTouchScrolling(boolean touchScrolling)
    {
        this.touchScrolling = touchScrolling;
    }

    /**
     * Set by `onReceivedError` and cleared by `onPageStarted`; a page that finishes with an error
     * does not mark itself finished or fetch the detail.
     */
    private boolean isWebViewLoadError;

    private CommentDialog commentDialog;
    private CommentDialog.Builder commentDialogBuilder;

    private Context context;
    /**
     * Recommendation rows ignore taps within 1000 ms of the last accepted one.
     */
    private long lastRecommenClick;
    private boolean saveBitmapToSdCard;

    private DetailMoreSettingDialog dialog;

    /**
     * Taken from the detail; a positive count inflates the ad stub in `setData` and enables
     * `checkAdState`.
     */
    private int adCount;
    private LinearLayout mAdLayout;
    /**
     * Install state of the app ad's package. Posted ad runnables read this field when they run, so
     * every ad built in one `setData` pass shows the last value computed.
     */
    private ArticleAdViewLogic.AppState appState = ArticleAdViewLogic.AppState.NOT_DOWNLOADED;
    private String pkName,cpApk;
    /**
     * Result of `needSetTopImgBg`; when true, `loadTopBg` fetches `topBgUrl` into `mIv` until that
     * image reports success.
     */
    private boolean needLoadTopBg;
    /**
     * Header image URL. `setData` uses it to skip a duplicate content image and `setTopImgClick`
     * to give the header the matching viewer index.
     */
    private String topBgUrl;
    private String shareUrl;
    private Resources resources;
    /**
     * Spinner and hint at the bottom while content loads. It is nulled in
     * `releaseBottomLoadingView`, after which the show, hide and state calls become no-ops.
     */
    private BottomLoadingHintView mBottomLoadingHintView2;
    /**
     * Time of the last accepted tap on the action bar's reset button; taps within 1000 ms of it
     * are ignored.
     */
    private long webRefreshTime;
    /**
     * Links tapped inside the web view open `WebActivity` at most once per 1000 ms.
     */
    private long webClickTime;
    private String originalUrl;
    private ViewStub mTileViewStub;
    private TextView mShareBtn;
    private TextView favoriteTv;
    private ImageView mSettingBtn;
    private SkinBiz mSkinBiz;
    private Observer mCommentAddedObserver;
    private Observer mUserDigEventObserver;


    /**
     * Each constructor runs `init`, so lists and singletons exist before XML inflation reaches
     * `onFinishInflate`.
     */
    public DetailLayout(Context context)
    {
        super(context);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DetailLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public WFNewsImageView getmIv()
    {
        return mIv;
    }

    public LinearLayout getmDetailTitleWhenNoImageLayout()
    {
        return mDetailTitleWhenNoImageLayout;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    /**
     * Child views exist only after inflation, so view lookups happen here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate()
    {
        LogTools.showLog("DetailLayout","-------------onFinishInflate---------------");
        initView();
    }

    /**
     * 初始化相关变量
     */
    private void init()
    {
        context = getContext();
        mResources = context.getResources();
        mSkinBiz = SkinBiz.getInstance(context);
        theme = SkinBiz.getInstance(context).getThemeModel();
        LogTools.showLog("abc", " detailLy init theme:" + theme);
        resources = getResources();
        // Free space in MiB (bytes divided by 1024*1024), used only in the log below.
        long sdAvailableSpace = SdcardUtil.getSdcardUsableSpace() / (1024 * 1024);
        saveBitmapToSdCard = false;
        LogTools.showLog("DetailLayout", this + "sdAvailableSpace:" + sdAvailableSpace);
        tvs = new ArrayList<AlignedTextView>(5);//若小于5张图，初始化5个足够
        ivs = new  ArrayList<WFNewsImageView>(5);//若小于5张图，初始化5个足够
        imgUrls = new ArrayList<String>(5);//若小于5张图，初始化5个足够
        mUpdateDetailDurationBiz = UpdateDetailDurationBiz.getInstance();
        mDetailDuration = new DetailDuration();
    }

    /**
     * Does nothing unless `setActionBar` was called before `changeByInfo` takes the `action == 2`
     * path, which is the only caller.
     */
    private void initActionbarView() {

        if(actionBar != null) {
            resetButton = (ImageView) actionBar.findViewById(R.id.reset);
            resetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset stops and clears the web view and its history, then reloads through
                    // `loadAllData`. It resets `isWebLoading` first because `webviewloaddata`
                    // refuses to run while it is set.
                    if(mWebView!=null&& Math.abs(System.currentTimeMillis() - webRefreshTime) > 1000) {
                        loadSuccess = false;
                        isWebViewPageFinish = false;
                        isWebClick = false;
                        mWebView.stopLoading();
                        mWebView.removeAllViews();
                        mWebView.clearCache(true);
                        mWebView.clearHistory();
                        isWebLoading = false;
                        loadAllData();
                        webRefreshTime = System.currentTimeMillis();
                    }
                }
            });
            urlEt = (EditText) actionBar.findViewById(R.id.detail_action_bar_et);
            urlEt.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the URL field loses focus, its text reverts to the page's URL, dropping
                    // whatever was typed.
                    if(!hasFocus) {
                        setUrlEtText();
                    }
                }
            });
            urlEt.setSelected(true);
            webPb = (ProgressBar) actionBar.findViewById(R.id.wf_web_loadingpb);
        }
    }


    /**
     * Sizes the content column from the shorter screen side, so landscape keeps the portrait
     * width. Example: 1080x1920 with a 48 px margin gives imageWidth = 1080 - 96 = 984.
     */
    private void initView()
    {
        int padding = mResources.getDimensionPixelOffset(R.dimen.detail_content_margin_left_right);
        imageWidth = Math.min(DeviceConfig.getDeviceWidth(),DeviceConfig.getDeviceHeight()) - (padding * 2);
        layout = (LinearLayout) findViewById(R.id.layout);
        layoutChangeLayoutParams();

        contentLy = (LinearLayout) findViewById(R.id.detail_content_ly);
        // The content area is as wide as the shorter screen side, centred below the header, with
        // the same side padding that `imageWidth` subtracts.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.min(DeviceConfig.getDeviceWidth(),DeviceConfig.getDeviceHeight()), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW,R.id.top);
        params.setMargins(0,(DensityUtil.dip2px(getContext(),16)),0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLy.setLayoutParams(params);
        contentLy.setPadding(padding, 0, padding, 0);

        originalTv = (BottomLineText) findViewById(R.id.detail_original_tv);
        originalTv.setTextSize(DensityUtil.dip2px(context, 12));
        originalTv.setOnClickListener(this);

        LogTools.showLog("DetailLayout","detailLayout initView actionBar:" + actionBar);
        topLy = (RelativeLayout) findViewById(R.id.top);
        mIv = (WFNewsImageView) findViewById(R.id.iv);
        // Resource id 0 clears any image inflated into the header view.
        mIv.setImageResource(0);
        //等到已到滚动时显示的view
        mBottomLoadingHintView2 = (BottomLoadingHintView) findViewById(R.id.detail_bottom_load_hint_2);
        setBackgroundColor(SkinBiz.getInstance(context).detail_background_day);
        mBottomLoadingHintView2.setPbDrawable(resources.getDrawable(R.drawable.bottom_hint_loading));
        // The loading spinner is visible from inflation until `showContent` releases it or an
        // error replaces it.
        setBottomLoadingState();
        showBottomLoadingHintView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Setting the minimum height to the screen height keeps a short or still-loading page
        // filling the screen.
        setMinimumHeight(DeviceConfig.getDeviceHeight());
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 显示Toolbar
     */
    private void showToolBarWithAnim()
    {
        // Only slides the toolbar in once the detail loaded. It moves from its hidden offset back
        // to `translationY` 0 over 300 ms.
        if(!barAnimShowing && loadSuccess)
        {
            barAnimShowing = true;
            toolbarContainer.clearAnimation();
            toolbarContainer.setAlpha(1);
            toolbarContainer.animate().translationY(0).setDuration(300).setListener(new Animator.AnimatorListener()
            {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {barAnimShowing = false;}
                @Override public void onAnimationCancel(Animator animation){barAnimShowing = false;}
            }).start();
        }
    }

    private void dismissToolBarWithAnim()
    {
        // Moves the toolbar down 59 dp, the same height `showContent` later reserves as bottom
        // padding for it.
        toolbarContainer.animate().translationY(DensityUtil.dip2px(context, 59)).setDuration(300).start();
    }

    /**
     * 设置toolbar
     * @param toolbarContainer
     */
    public void setToolbarContainer(ToolbarContainer toolbarContainer)
    {
        // The toolbar starts out moved down and is brought back by `initTopSettingBar` when
        // content is revealed.
        this.toolbarContainer = toolbarContainer;
        dismissToolBarWithAnim();
    }

    /**
     *  设置底部Actionbar
     * @param actionBar
     */
    public void setActionBar(View actionBar) {
        this.actionBar = actionBar;
    }

    public void resetToolBarDefaultTY(int scollY)
    {
    }

    /***
     * 初始化底部导航
     */
    private void initTopSettingBar()
    {
        // Runs from the `showContent` reveal. It registers the two notification observers, finds
        // the buttons and sizes them, then re-applies the skin now that the buttons exist.
        if(toolbarContainer != null)
        {
            showToolBarWithAnim();
            mCommentAddedObserver = new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    // Notifications carry a `Bundle` whose "id" is compared with this page's news
                    // id, so only pages showing that article react.
                    String observerId = ((Bundle)data).getString("id");
                    if(observerId.equals(DetailLayout.this.id)) {
                        String commid = ((Bundle)data).getString("commid");
                        String content = ((Bundle)data).getString("content");
                        String name = ((Bundle)data).getString("name");
                        String headurl = ((Bundle)data).getString("headurl");
                        addComm(commid, content, name, headurl);
                    }
                }
            };
            NContext.getInstance().getNotificationCenter().addObserver("CHANGE_UI_AGTER_COMM", mCommentAddedObserver);

            mUserDigEventObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    String observerId = ((Bundle)data).getString("id");
                    String commId = ((Bundle)data).getString("commId");
                    if(observerId.equals(DetailLayout.this.id)) {
                        changePraiseUI(commId);
                    }
                }
            };
            NContext.getInstance().getNotificationCenter().addObserver("CHANGE_UI_PRAISE_COMM", mUserDigEventObserver);
            // The comment, favour, share and setting views are looked up in the toolbar's parent,
            // not inside `toolbarContainer` itself.
            commentTv = (TextView) ((View)toolbarContainer.getParent()).findViewById(R.id.detail_comment_tv);
            favorLayout = (LinearLayout) ((View)toolbarContainer.getParent()).findViewById(R.id.detail_favor_tv_layout);
            favorimg= (ImageView) ((View)toolbarContainer.getParent()).findViewById(R.id.detail_favor_tv_img);
            favorTv = (TextView)((View)toolbarContainer.getParent()).findViewById(R.id.detail_favor_tv);
            shareTv= (ImageView) ((View)toolbarContainer.getParent()).findViewById(R.id.detail_share_tv);
            settingTv = (ImageView)((View)toolbarContainer.getParent()).findViewById(R.id.detail_setting_tv);

            commentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,14.5F));
            favorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,8));

            settingShareTvChangeMargin();
            OnClickListener onClickListener = new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Every toolbar button goes through `handleTouchUpEvent` with its view id; the
                    // container's own id matches no case there, so tapping it does nothing.
                    handleTouchUpEvent(v.getId());
                }
            };

            commentTv.setOnClickListener(onClickListener);
            favorLayout.setOnClickListener(onClickListener);
            shareTv.setOnClickListener(onClickListener);
            settingTv.setOnClickListener(onClickListener);
            toolbarContainer.setOnClickListener(onClickListener);

            // The count badge is hidden unless there are comments and commenting is enabled; the
            // empty branch leaves it as inflated.
            if(comm != 0 && iscomm == 0){

            }else {
                favorTv.setVisibility(View.GONE);
            }
            toolbarContainer.init(context,resources,fromWhere,comm,shareNum);
        }
        // 通栏区域背景包括内容区域背景
        setStyleSkin(theme);
    }

    protected void changePraiseUI(String commId)
    {
        if(commentView !=null)
        {
        }
    }
    private boolean hasCollect()
    {
        // Collection state is looked up by news id in `CollectionDataPool`.
        return CollectionDataPool.getInstance(context).isCollect(id);
    }

    private void initAdView()
    {
        // After a `ViewStub` inflates it is removed from the tree, so a later call finds null and
        // does not inflate the ad area twice.
        ViewStub stub = (ViewStub) findViewById(R.id.detail_bottom_ad_vs);
        if(stub != null)
        {
            stub.inflate();
            mAdLayout = (LinearLayout)findViewById(R.id.detail_bottom_ad_layout);
        }
    }

    /**
     * Must run before `changeByInfo`: `loadData` uses `piflowInfoManager` and `loadTopBg` uses
     * `bitmapUtils`.
     */
    public void initMember(BitmapUtils bitmapUtils , PiflowInfoManager piflowInfoManager, int pos, int currentItem)
    {
        this.bitmapUtils = bitmapUtils;
        this.piflowInfoManager = piflowInfoManager;
        selfPosition = pos;
        currentPosition = currentItem;
    }

    /**
     * Copies the item's fields, sets up the header or the web view according to `action`, then
     * starts loading. `type` and `imgNum` must be set before `needSetTopImgBg` reads them.
     */
    public void changeByInfo(FlowNewsinfo info, int fromWhere,int font)
    {
        this.fromWhere = fromWhere;
        flowNewsinfo = info;
        id = flowNewsinfo.getId();
        this.title = flowNewsinfo.getTitle();
        this.time = StringTools.formatTime(flowNewsinfo.getTm());
        this.src = flowNewsinfo.getSrc();
        this.type = flowNewsinfo.getType();
        this.favoriteNum = flowNewsinfo.getFavorite();
        this.imgNum = flowNewsinfo.getDetailImgNum();
        this.shareNum = flowNewsinfo.getShare();
        this.fontSize = font;
        action = flowNewsinfo.getAction();

        ua = flowNewsinfo.getUa();
        rf = flowNewsinfo.getRf();
        bp = flowNewsinfo.getBp();
        opw = flowNewsinfo.getOpw();
        hUrl = flowNewsinfo.getLinkUrl();
        LogTools.showLog("web", "ua: " + ua + " rf: " + rf + " bp: " + bp + " op: " + opw);
        if(action == 0) {//加载新闻详情
            // Without a suitable header image, a coloured title block replaces it. `scrollView`
            // must already be set through `setScrollView`.
            needLoadTopBg = needSetTopImgBg(flowNewsinfo);
            if(!needLoadTopBg){
                scrollView.setmHasImage(false);
                //inflate 仿壁纸图片标题
                mTileViewStub = (ViewStub)findViewById(R.id.detail_title_when_no_image_viewstub);
                mTileViewStub.inflate();
                mTitleWhenNoImage = (TextView)findViewById(R.id.detail_title_no_image);
                mTitleWhenNoImage.setText(title);
                mTitleWhenNoImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context,23.3f));
                mDetailTitleWhenNoImageLayout = (LinearLayout)findViewById(R.id.detail_title_when_no_image_layout);
                int titlePaddingLeftRight = getTitleLayoutPadding();
                mDetailTitleWhenNoImageLayout.setPadding(titlePaddingLeftRight,0,titlePaddingLeftRight,0);
                mSourceAndTimeWhenNoImage = (TextView)findViewById(R.id.detail_source_and_time_no_image);
                mSourceAndTimeWhenNoImage.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,13));
                mSourceAndTimeWhenNoImage.setText(src+" "+time);
                mIv.setImageDrawable(null);

                InterestBiz interestMgr = new InterestBiz(context);
                // The header colour comes from the item's channel through `InterestBiz`; an empty
                // result falls back to `R.color.detail_top_bg`.
                String color = interestMgr.getColor(info.getChannel());
                LogTools.showLog("DetailLayout", "channel:" + info.getChannel() + " color:" + color);
                if(StringTools.isNotEmpty(color))
                {
                    topLy.setBackgroundColor(Color.parseColor(color));
                }
                else
                {
                    topLy.setBackgroundResource(R.color.detail_top_bg);
                }
            }
        }
        else if(action == 2) {//用WebView加载网页
            // Web pages wire up the action bar, inflate the web view and hide the image header
            // entirely.
            initActionbarView();
            ViewStub stub = (ViewStub) findViewById(R.id.detail_webview_vs);
            stub.inflate();
            LogTools.showLog("DetailLayout","detailLayout init webview stub:" + stub);
            if(stub != null)
            {
                mWebView = (DetailWebView) findViewById(R.id.detail_webview);
                LogTools.showLog("DetailLayout","detailLayout init webview:" + mWebView);
                mWebLine = findViewById(R.id.web_line);
            }
            topLy.setVisibility(GONE);
        }

        // Non-zero types keep the space of the original-link text but hide it; web pages remove it
        // from the layout.
        if(flowNewsinfo.getType() != 0) {
            originalTv.setVisibility(View.INVISIBLE);
        }
        if(action == 2) {
            originalTv.setVisibility(View.GONE);
        }
        // Loading starts immediately; the header image request is skipped when `needLoadTopBg` is
        // false.
        loadAllData();
        loadTopBg();
    }

    private void inflateTitlebarInCuldeImg() {
        // Inflates the title and source overlay on the header image. The stub disappears after the
        // first inflate, so later calls do nothing.
        ViewStub stub = (ViewStub)findViewById(R.id.detail_img_title_bar_vs);
        if(stub != null) {
            stub.inflate();
            detailTriangleView = (TextView)findViewById(R.id.detail_triangle_view);
            titleView = (TextView)findViewById(R.id.detail_title);
            titleView.setTextColor(SkinBiz.getInstance(context).detail_content_color_day);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,22.0F));
            detailTriangleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,12.0F));
            int titlePaddingLeftRight = getTitleLayoutPadding();
            titleView.setPadding(titlePaddingLeftRight,0,titlePaddingLeftRight,0);
            detailTriangleView.setPadding(titlePaddingLeftRight,0,titlePaddingLeftRight,0);
        }
    }

    /***
     * 是否需要设置顶部图片
     * @param flowNewsinfo
     * @return
     */
    private boolean needSetTopImgBg(FlowNewsinfo flowNewsinfo) {
        // A single-image article of type 0 gets no image header. Otherwise the header needs `Imgs`
        // with positive width and height below the screen height. Its height is min(screenWidth /
        // w * h, 234 dp). Example: screen width 1080 and a 600x400 image give 720, and at 3x
        // density 234 dp is 702, so the header is 702 px.
        LogTools.showLog("wf", " needSetTopImgBg img num:" + imgNum + " title:" + flowNewsinfo.getTitle());
        if(imgNum == 1 && type == 0) {
            return false;
        }
        Imgs imgs = flowNewsinfo.getImgs();
        if (imgs != null) {
            int w = imgs.getWd();
            int h = imgs.getHg();
            LogTools.showLog("wf", " Imgs w:" + w + " h:" + h + " DeviceConfig.getDeviceHeight():" + DeviceConfig.getDeviceHeight());
            // The positive-width test also keeps the height division below from dividing by zero.
            if(w > 0 && h < DeviceConfig.getDeviceHeight()) {
                    RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)mIv.getLayoutParams();
                    if(lp != null) {
                        lp.height = (int) Math.min(1.0f * DeviceConfig.getDeviceWidth()/w*imgs.getHg(),DensityUtil.dip2px(context,234));
                        mIv.setLayoutParams(lp);
                    }
                    inflateTitlebarInCuldeImg();
                    titleView.setText(title);
                    detailTriangleView.setText(src + " " + time);
                    topBgUrl = flowNewsinfo.getImgurl();
                    mIv.setImageResource(R.drawable.detail_small_imags_bg);
                    return true;
            }
        }
        return false;
    }

    /**
     *  根据点击的地址设置图片顶部图片点击
     * @param url  图片地址
     * @param index 序号
     */
    private void setTopImgClick(String url, int index) {
        // A content image whose URL equals the header's gives its viewer index to the header. A
        // tap on the header then opens the viewer at that same picture.
        if(StringTools.isNotEmpty(topBgUrl) && topBgUrl.equals(url)) {
            LogTools.showLog("meitu", " index:"+index +" url:"+url);
            mIv.setIndex(index);
            imageViewOnclick(mIv);
        }
    }

    private void loadTopBg() {
        // Called from `changeByInfo` and at each idle pager state; it stops requesting once the
        // header image reports success.
        if(needLoadTopBg && !mIv.isLoadSucess()) {
            bitmapUtils.display(mIv, topBgUrl, getBitmapCallBack(mIv));
        }
    }

    /***
     * 设置主题
     */
    public void setStyleSkin(int theme) {
        // Applies day or night colours to the toolbar (only after `initTopSettingBar` found its
        // buttons), text, link text, background, image placeholders, ads and recommendation rows.
        this.theme = theme;
        switch (theme) {
            case PiScrollView.THEME_WHITE:
                if(commentView !=null)
                {
                }
                if(toolbarContainer != null && settingTv != null)
                {
                    toolbarContainer.findViewById(R.id.detail_toolbarContainer_main_group).setBackgroundColor(Color.parseColor("#F7F7F7"));
                    toolbarContainer.findViewById(R.id.detail_toolbarContainer_topline).setBackgroundColor(Color.parseColor("#e2e5e8"));
                    toolbarContainer.findViewById(R.id.detail_comment_tv).setBackgroundResource(R.drawable.comm_show_edit_buttom_back);
                    toolbarContainer.findViewById(R.id.detail_comment_tv).setBackgroundResource(R.drawable.comm_show_edit_buttom_back);
                    TextView tv = (TextView) toolbarContainer.findViewById(R.id.detail_comment_tv);
                    tv.setTextColor(Color.parseColor("#999999"));
                    // favorimg, shareTv and settingTv are assigned in initTopSettingBar, which calls
                    // this again once they are.
                    favorimg.setBackgroundResource(R.drawable.detail_favor_selector);
                    shareTv.setImageResource(R.drawable.detail_share_selector);
                    settingTv.setImageResource(R.drawable.detail_setting_selector);
                }
                for(int i = 0; i < tvs.size(); i++) {
                        AlignedTextView tv = tvs.get(i);
                        if(tv != null) {
                            tv.setTextColor(mSkinBiz.detail_content_color_day);
                        }
                }
                if(originalTv != null) {
                    originalTv.changeColor(mSkinBiz.detail_bottom_text_color_day);
                }
                setBackgroundColor(mSkinBiz.detail_background_day);
                if(detailTriangleView != null) {
                    detailTriangleView.setTextColor(mSkinBiz.detail_triangle_text_color_day);
                }
                for(int i=0;i<ivs.size();++i) {
                    WFNewsImageView imageView = ivs.get(i);
                    // Only images still waiting for a bitmap get the placeholder background;
                    // loaded ones had it removed by `recyleIvBg`.
                    if(imageView!=null&&!imageView.isLoadSucess()) {
                        LogTools.showLog("abc", "theme:" + theme + i + " imageView.getBitmap():" + imageView.getBitmap() + " imageView.isLoadSucess():" + imageView.isLoadSucess());
                        if(imageView.isGroupImage()) {
                            imageView.setBackgroundResource(mSkinBiz.detail_top_images_bg_id);
                        }else {
                            imageView.setBackgroundResource(mSkinBiz.detail_small_images_bg_id);
                        }
                    }
                }

                if(mAdLayout != null) {
                        for(int i=0;i<mAdLayout.getChildCount();++i) {
                            // Children of the ad area are cast to `DetailBottomAd`, which is the
                            // only type `setData` adds there.
                            DetailBottomAd ad = (DetailBottomAd)mAdLayout.getChildAt(i);
                            if(ad != null) {
                                ad.setStyleSkin(theme);
                            }
                        }
                    }
                if(recommendLy!=null)
                {
                    setRecommendViewTheme(theme);
                    int count = recommendContentLy.getChildCount();
                    for(int i = 0;i < count;++i) {
                        // Each recommendation row is cast to `RecommendItemView`, the only type
                        // `initRecommendView` adds.
                        RecommendItemView itemView = (RecommendItemView)recommendContentLy.getChildAt(i);
                        itemView.changeThemeMode(theme);
                    }
                }
                break;
            case PiScrollView.THEME_BLACK:
                if(commentView !=null)
                {
                }
                if(toolbarContainer != null && settingTv != null)
                {
                    toolbarContainer.findViewById(R.id.detail_toolbarContainer_main_group).setBackgroundColor(Color.parseColor("#373737"));
                    toolbarContainer.findViewById(R.id.detail_toolbarContainer_topline).setBackgroundColor(Color.parseColor("#555555"));
                    toolbarContainer.findViewById(R.id.detail_comment_tv).setBackgroundResource(R.drawable.comm_show_edit_buttom_back_blank);
                    TextView tv =(TextView)  toolbarContainer.findViewById(R.id.detail_comment_tv);
                    tv.setTextColor(Color.parseColor("#e3e3e3"));
                    tv.setBackgroundResource(R.drawable.comm_show_edit_buttom_back_blank);
                    favorimg.setBackgroundResource(R.drawable.detail_favor_selector_black);
                    shareTv.setImageResource(R.drawable.detail_share_selector_black);
                    settingTv.setImageResource(R.drawable.detail_setting_selector_black);
                }
                for(int i = 0; i < tvs.size(); i++) {
                    AlignedTextView tv = tvs.get(i);
                    if(tv != null) {
                        tv.setTextColor(mSkinBiz.detail_content_color_night);
                    }
                }
                if(originalTv != null) {
                    originalTv.changeColor(mSkinBiz.detail_bottom_text_color_night);
                }
                setBackgroundColor(mSkinBiz.detail_background_night);
                if(detailTriangleView != null) {
                    detailTriangleView.setTextColor(mSkinBiz.detail_triangle_text_color_night);
                }
                for(int i=0;i<ivs.size();++i) {
                    WFNewsImageView imageView = ivs.get(i);
                    if(imageView!=null&&!imageView.isLoadSucess()) {
                        LogTools.showLog("abc","theme:"+theme+ i+" imageView.getBitmap():"+imageView.getBitmap()+" imageView.isLoadSucess():"+imageView.isLoadSucess());
                        if(imageView.isGroupImage()) {
                            imageView.setBackgroundResource(mSkinBiz.detail_top_images_bg_id);
                        }else {
                            imageView.setBackgroundResource(mSkinBiz.detail_small_images_bg_id);
                        }
                    }
                }

                if(mAdLayout != null) {
                    for(int i=0;i<mAdLayout.getChildCount();++i) {
                        DetailBottomAd ad = (DetailBottomAd)mAdLayout.getChildAt(i);
                        if(ad != null) {
                            ad.setStyleSkin(theme);
                        }
                    }
                }
                if(recommendLy!=null)
                {
                    setRecommendViewTheme(theme);
                    int count = recommendContentLy.getChildCount();
                    for(int i = 0;i < count;++i) {
                        RecommendItemView itemView = (RecommendItemView)recommendContentLy.getChildAt(i);
                        itemView.changeThemeMode(theme);
                    }
                }
                break;
        }
    }

    /**
     * Dispatches on `action`; the web path resets the tap flag before loading so the first
     * navigation is treated as a redirect.
     */
    public void loadAllData() {
        if(action == 2) {
            isWebClick = false;
            webviewloaddata();
        }else if(action == 0) {
            loadData();
        }
    }

    private void loadData()
    {
        // Skips the request while one is running or after success, so idle-state and pull-up
        // retries cannot stack requests. Items from the main flow reuse a cached detail from
        // `DataPool`; recommended items pass "recom" as the source.
        if(!isLoading && !loadSuccess) {
            isLoading = true;
            loadDataTime = System.currentTimeMillis();
            FlowNewsDetail newsDetail = null;
            String from = "";
            LogTools.showLog("zjj", "loadData fromWhere："+fromWhere);
            if(fromWhere == NewsDetailActivity.FROM_FLOW_MAIN)
                newsDetail = DataPool.newInstance().getDetailsMap().get(id);
            else if(fromWhere == NewsDetailActivity.FROM_RECOMMEND)
                from = "recom";
            LogTools.showLog("zjj", "loadData newsDetail："+newsDetail);
            if(newsDetail == null) {
                // Without a network the request is not sent and message 102 drives the no-network
                // view.
                if(!NetWorkUtil.isNetworkAvailable(context)) {
                    handler.sendEmptyMessage(102);
                }else {
                    piflowInfoManager.getFlowinfoDetail(new DownloadCallback<FlowNewsDetail>()
                    {
                        @Override
                        public void onStart()
                        {
                        }

                        @Override
                        public void onLoading(String speed, long fileSize, int progress)
                        {
                        }

                        @Override
                        public void onFailure(String strMsg)
                        {
                            LogTools.showLog("zjj", "onFailure 获取详情失败：" + strMsg);
                            handler.sendEmptyMessage(101);
                        }

                        @Override
                        public void onSuccess(FlowNewsDetail t)
                        {
                            // The result is cached by news id, so another page for the same item
                            // from the main flow skips the download.
                            DataPool.newInstance().getDetailsMap().put(id, t);
                            LogTools.showLog("zjj", "onSuccess 获取到详情："+t+" 内存缓存size："+DataPool.newInstance().getDetailsMap().size());
                            Message msg = handler.obtainMessage(100, t);
                            msg.sendToTarget();
                        }
                    }, id, type,  from);
                }
            }else {
                Message msg = handler.obtainMessage(100, newsDetail);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Walks the detail's blocks in order, creating text, image and ad views. Views reach
     * `contentLy` through `post`, so they are appended in queue order after the current pass
     * rather than synchronously.
     */
    private void  setData(final FlowNewsDetail detail) {
        originalUrl = detail.getUrl();
        shareUrl = detail.getSurl();
        adCount = detail.getAdCount();
        // The action bar's URL field shows the original article URL for article pages.
        if(urlEt != null && this.action == 0 && StringTools.isNotEmpty(originalUrl)) {
            urlEt.setText(originalUrl);
        }
        currentDetail = detail;
        // The ad area is inflated before the loop because every ad case needs `mAdLayout`; with no
        // ads announced, ad blocks are skipped.
        if(adCount > 0) {
            initAdView();
        }
        comm = detail.getCommNum();
        this.iscomm = detail.getIscomm();
        int count = 1;
        ArrayList<FlowNewsType> newsTypes = detail.getNewsTypeList();
        int size = newsTypes.size();
        int imgCount = 0;
        boolean adMargin = false;
        for(int i = 0 ; i < size ; i++)
        {
            FlowNewsType newsType = newsTypes.get(i);
            int type = newsType.getType();
            switch (type)
            {
                case FlowNewsType.NEWS_TYPE_IMG://图片
                    {
                        LogTools.showLog("zjj", i + " news为图片：" + count);
                        ArrayList<Imgs> imgsList = newsTypes.get(i).getImages();
                        final int imgSz = imgsList.size();
                        LogTools.showLog("zjj", i + " 图片size：" + imgSz);
                        // A block with several pictures becomes a grid. Its first eight pictures
                        // (j 0 to 7) get views; later ones only go into `imgUrls` so the viewer
                        // still shows them. Example: 10 pictures give 8 grid views, and indexes 8
                        // and 9 exist only in the viewer list.
                        if(imgSz > 1) {
                            viewImages = new GetDetailViewImages(imgSz, context);
                            final View imgV = viewImages.getView();
                            if(imgV != null)
                            contentLy.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentLy.addView(imgV);
                                }
                            });
                            for(int j = 0 ; j < imgSz ; j++) {
                                final Imgs imgs = imgsList.get(j);
                                //第8张以后的图片不显示，只加入图片浏览列表
                                if(j > 7) {
                                    imgUrls.add(imgs.getUrl());
                                    String url =  imgs.getUrl();
                                    setTopImgClick(url, imgCount);
                                }else {
                                    WFNewsImageView imageView = viewImages.getImageViews().get(j);
                                    imageView.setIndex(imgCount);
                                    imageView.setImageResource(R.drawable.detail_small_imags_bg);
                                    // The view width is appended as a "&width=" parameter so the
                                    // requested image matches the cell size.
                                    imageView.setImgUrl(imgs.getUrl()+"&width="+imageView.getIvWidth());
                                    ivs.add(imageView);
                                    imgUrls.add(imgs.getUrl());
                                    setTopImgClick(imgs.getUrl(), imgCount);
                                    imageViewOnclick(imageView);
                                }
                                imgCount++;
                            }
                        }else {
                            for(int j = 0 ; j < imgSz ; j++) {
                                final Imgs imgs = imgsList.get(j);
                                String url = imgs.getUrl();
                                if(!StringTools.isEmpty(url)) {
                                    // A single picture is scaled to `imageWidth` with its height
                                    // capped at the screen height. Example: imageWidth 984 and a
                                    // 500x2000 image give 3936, capped to 1920. The width then
                                    // becomes 500/2000*1920 = 480, and the viewer URL asks for
                                    // half the original height ("&height=1000.0").
                                    int height = Math.min((int)((1.0f*imageWidth/imgs.getWd())*imgs.getHg()),DeviceConfig.getDeviceHeight());
                                    int width = imageWidth;
                                    if(height == DeviceConfig.getDeviceHeight()) {
                                        width = (int)((1.0f*imgs.getWd()/imgs.getHg()*1.0f) *DeviceConfig.getDeviceHeight());
                                        imgUrls.add(imgs.getUrl() + "&height=" + (imgs.getHg() * 0.5));
                                    }else {
                                        imgUrls.add(imgs.getUrl());
                                    }
                                    LogTools.showLog("lhc", i + " width：" + width+" height："+height);
                                    final WFNewsImageView iv = new WFNewsImageView(context, imageWidth, height, imgs.getWd(), imgs.getHg(), imgCount, 12, false, imgs.getUrl() + "&width=" + width,false);
                                    iv.setImageBitmap(BitmapTools.readBitMap(context, R.drawable.detail_default_bg));
                                    //顶部已显示的图片不再加入内容区域
                                    if(ivs.size() == 0 && imgNum != 1 && url.equals(topBgUrl) && (i==0 || tvs.size() ==0 || (tvs.size() > 0 && tvs.get(0) != null && tvs.get(0).getText().toString().length() < 200)))
                                    {
                                    }else {
                                        contentLy.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                contentLy.addView(iv);
                                            }
                                        });
                                    }
                                    ivs.add(iv);
                                    setTopImgClick(imgs.getUrl(), iv.getIndex());
                                    imageViewOnclick(iv);
                                    imgCount++;
                                }
                            }
                        }
                        count = i;
                        break;
                    }
                // Each ad type is built only when the ad area exists. `adMargin` is false for the
                // first ad and true afterwards, so only the first ad is built without the margin
                // flag.
                case FlowNewsType.NEWS_TYPE_AD_PHONE:
                    if(mAdLayout != null) {
                        LogTools.showLog("wf", i + " ----start to phone ------");
                        AdPhone adPhone = newsType.getPhone();
                        LogTools.showLog("wf", i + " adPhone："+adPhone);
                        final String phoneNum = adPhone.getNum();
                        String word = adPhone.getWord();
                        LogTools.showLog("wf", i + " phoneNum："+phoneNum + " word:"+word +" mg:"+adMargin);
                        final DetailBottomAd phoneAd = new DetailBottomAd(context, DetailBottomAd.PHONECALL, adMargin, "",word,phoneNum,id,adPhone.getAdid(),detail.isManyAd());
                        phoneAd.setPiflowInfoManager(piflowInfoManager);
                        mAdLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                phoneAd.chageUi(appState, theme);
                                mAdLayout.addView(phoneAd);
                            }
                        });
                        adMargin = true;
                    }
                    break;
                case FlowNewsType.NEWS_TYPE_AD_APP:
                    if(mAdLayout != null) {
                        LogTools.showLog("wf", i + " ----start to apk ------");
                        Avb avb = newsType.getAvb();
                        LogTools.showLog("wf", i + " avb:"+avb);
                        pkName = avb.getCppackage();
                        cpApk = avb.getCpapk();
                        vCode = avb.getvCode();
                        String cls = avb.getCpclass();
                        String appName = avb.getCpname();
                        String memo = avb.getCpmemo();
                        // Install state is computed from the package name, APK URL and minimum
                        // version before the ad view is built.
                        appState = checkAppState(pkName, cpApk,vCode);
                        LogTools.showLog("wf", "pkName:"+pkName + " appName:"+appName+" cpApk:"+cpApk+" mg:"+adMargin);
                        final DetailBottomAd appAd = new DetailBottomAd(context, DetailBottomAd.APPDOWNLOAD, adMargin, appName,memo,appState,id,avb.getAdid(),cpApk, cls,pkName,detail.isManyAd());
                        appAd.setPiflowInfoManager(piflowInfoManager);
                        mAdLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                appAd.chageUi(appState, theme);
                                mAdLayout.addView(appAd);
                            }
                        });
                        appAd.setOnNoNetCallBack(new DetailBottomAd.NoNetCallBack()
                        {
                            @Override
                            public void onNoNetCallBack(){

                            }

                            @Override
                            public void onHasNetCallBack()
                            {
                            }
                        });
                        adMargin = true;
                    }
                    break;
                case FlowNewsType.NEWS_TYPE_AD_LINK:
                    if(mAdLayout != null) {
                        LogTools.showLog("wf", i + " ----start to link ------");
                        AdLink adLink = newsType.getAdLink();
                        LogTools.showLog("wf", i + " adLink："+adLink);
                        String url = adLink.getUrl();
                        String adword = adLink.getWord();

                        LogTools.showLog("wf", i + " url："+url+" word:"+adword+" mg:"+adMargin);
                        final DetailBottomAd linkAd = new DetailBottomAd(context, DetailBottomAd.OPENLINK, adMargin, context.getResources().getString(R.string.detail_get_more_info),adword,url,id,adLink.getAdid(),detail.isManyAd());
                        linkAd.setPiflowInfoManager(piflowInfoManager);
                        mAdLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                linkAd.chageUi(appState, theme);
                                mAdLayout.addView(linkAd);
                            }
                        });
                        adMargin = true;
                    }
                    break;
                case FlowNewsType.NEWS_TYPE_TXT://新闻正文
                    {
                        String news = newsType.getText();
                        LogTools.showLog("zjj",i+" news:"+ news);
                        if(StringTools.isNotEmpty(news)) {
                            // `Html.fromHtml(...).toString()` reduces the block's markup to plain
                            // text, which is measured to the content width before it is added.
                            final AlignedTextView tv = new AlignedTextView(context, Html.fromHtml(news).toString(), fontSize);
                            tv.mesure(imageWidth);
                            tvs.add(tv);
                            contentLy.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentLy.addView(tv);
                                }
                            });
                        }else {
                            // An empty text block adds no view.
                            count = i;
                            LogTools.showLog("zjj", i + " news内容为空 count：" + count);
                        }
                        break;
                    }
                // Banner image ad: action 1 opens the ad link in `WebActivity` with ad tracking
                // extras. Action 3 hides the image and reports a download-app click immediately,
                // while building the page rather than on a tap.
                case 7://广告
                    if(mAdLayout != null) {
                        LogTools.showLogR(i + " ----start to Banner for ImageAd ------");
                        Banner imgAd = newsType.getImgAd();
                        LogTools.showLogR(i + " imgAd："+imgAd);
                        if(imgAd!=null) {
                            final int action = imgAd.getAction();
                            final String imgAdId = imgAd.getAdid();
                            Imgs imges = imgAd.getImges();
                            int wd = imges.getWd();//图片真实宽
                            int hg = imges.getHg();//图片真实高度
                            int adwidth = DeviceConfig.getDeviceWidth();
                            final String imgUrl = imges.getUrl();
                            ImageView adIv = (ImageView)findViewById(R.id.iv_detail_advertisement);
                            adIv.setVisibility(VISIBLE);
                            adIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            bitmapUtils.display(adIv,imgUrl);
                            if(action == 1) {

                                final String link = imgAd.getLink();
                                LogTools.showLogR(i + " action:" + action + " imges:" + imges + " link:" + link);
                                adIv.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(context, WebActivity.class);
                                        it.putExtra("web_url", link);
                                        it.putExtra("first", 2);
                                        it.putExtra("type", DetailLayout.this.type);
                                        it.putExtra("id", id);
                                        it.putExtra("page", 2);
                                        it.putExtra("adid", imgAdId);
                                        it.putExtra("KEY_ISADUPDATE", true);
                                        it.putExtra("adtype", 2);
                                        context.startActivity(it);
                                    }
                                });
                            }else if(action == 3) {
                                final String pk = imgAd.getPk();
                                final String apkurl = imgAd.getApkurl();
                                adIv.setVisibility(GONE);
                                LogTools.showLogR(i + " action:"+action +" pk:"+pk+ " apkurl:"+apkurl);
                                adIv.setOnClickListener(new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                    }
                                });
                                piflowInfoManager.clickAd(id, imgAdId,
                                        PiflowInfoManager.PAGE.PAGE_B,
                                        PiflowInfoManager.ACTION.ACTION_DOWNLOAD_APP
                                );
                            }
                        }
                        adMargin = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // The divider is posted after every view-adding runnable above. Posted runnables run in
        // order, so it lands below all content; with no content, none is added.
        contentLy.post(new Runnable() {
            @Override
            public void run() {
                int contentSize = contentLy.getChildCount();
                View lineV = null;
                if(contentSize != 0)
                {
                    lineV = new View(context);
                    lineV.setBackgroundColor(Color.parseColor("#e2e5e8"));
                    LogTools.showLog("zjj","contentLy.getChildCount():"+contentSize);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,1);
                    params.setMargins(0,DensityUtil.dip2px(context,27.0f),0,0);
                    // A 1 px line as wide as the content column, with 27 dp above it.
                    contentLy.addView(lineV,contentSize, params);
                }
            }
        });

        initRecommendView(detail);
    }

    /**
     *  把已取得但尚未显示的图片设置到控件上
     */
    private void loadImage() {
        // While this page is on screen, images without a bitmap are requested. Images holding a
        // bitmap delivered during scrolling are shown now, unless the pager is still scrolling.
        LogTools.showLog("meitu", selfPosition
                + " loadImage title:" + title + " currentItem:" + currentPosition);
        if (!selfShowing) {
            releaseShowedBitmap();
        } else {
            for (int i = 0; i < ivs.size(); i++) {
                WFNewsImageView imageView = ivs.get(i);
                LogTools.showLog("meitu", i + "imageView:" + imageView
                        .isLoadSucess() + " isScrolling:" + isScrolling);
                if (imageView != null && !imageView.isLoadSucess()) {
                    Bitmap bitmap = imageView.getBitmap();
                    LogTools.showLog("meitu", i + "bitmap:" + bitmap);
                    if (bitmap == null) {
                        bitmapUtils.display(imageView, imageView.getImgUrl(), getBitmapCallBack(imageView));
                    } else {
                        if (!isScrolling) {
                            imageView.setLoadSucess(true);
                            imageView.setImageBitmap(bitmap);
                            recyleIvBg(imageView);
                        }
                    }
                }
            }
        }
    }

    private ArticleAdViewLogic.AppState checkAppState(String packageName, String cpApk ,int vCode) {
        // An installed package with version code at least `vCode` counts as installed. Otherwise,
        // an APK named after the download URL in the "appCache" disk directory means downloaded.
        // Example: installed version 5 with `vCode` 6 falls through to the file check. An empty
        // package name is reported as not downloaded.
        if(!StringTools.isEmpty(packageName)) {
            final List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            for(PackageInfo packageInfo:packageInfos) {
                if( packageName.equals(packageInfo.packageName) ) {
                    if(packageInfo.versionCode >= vCode)
                        return ArticleAdViewLogic.AppState.HAS_INSTALL;
                }
            }
            String appName = StringTools.getFileNameFromUrl(cpApk);
            String savePathOld = BitmapCommonUtils.getDiskCacheDir(context, "appCache" + File.separator) + appName;
            File file = new File(savePathOld);
            return file.exists()?ArticleAdViewLogic.AppState.FINISH_DOWNLOAD:ArticleAdViewLogic.AppState.NOT_DOWNLOADED;
        }
        return ArticleAdViewLogic.AppState.NOT_DOWNLOADED;
    }

    private void uploadScrollRead(View view) {
        // Reports a read at most once per selection, and only when this page is visible, loaded,
        // and the selection moved to a different position.
        if (selfShowing && view.isShown() && loadSuccess && prePage!=currentPosition&&webViewFinishCount==0) {
            updateFlowRead();
            webViewFinishCount++;
            LogTools.showLog("updateFlowRead", "       title:"+title);
        }
    }

    /**
     * 显示内容，第一视窗
     * @param view
     */
    private void showContent(final View view)
    {
        if (loadSuccess && !view.isShown())
        {
            view.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again when the runnable runs. If a swipe is in progress, the view
                    // was recycled or an earlier run showed it, nothing happens. The next idle state in
                    // onPageScrollStateChanged calls showContent again.
                    if (!isScrolling && !destory && view.getVisibility() != View.VISIBLE)
                    {
                        layout.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(),59));
                        if(action == 0) {
                            contentLy.setVisibility(VISIBLE);
                        }else {
                            mWebView.setVisibility(VISIBLE);
                            mWebLine.setVisibility(VISIBLE);
                        }
                        // The new `FrameLayout.LayoutParams` assumes this view sits in a
                        // `FrameLayout`.
                        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        view.clearAnimation();
                        view.setAlpha(0f);
                        view.setVisibility(View.VISIBLE);
                        view.animate().alpha(1f).setDuration(100).setListener(null);
                        releaseBottomLoadingView();
                        initTopSettingBar();
                        if (selfShowing&&action==0) {
                            updateFlowRead();
                            recordDetailDurationInfo();
                        }
                        scrollView.setContentShow(true);
                    }
                }
            }, 500);
        }
    }

    private void setRecommendViewTheme(int theme)
    {
        ((TextView) findViewById(R.id.recommend_tv)).setTextColor(theme == PiScrollView.THEME_WHITE ? mSkinBiz.detail_content_color_day : mSkinBiz.detail_content_color_night);
    }

    /**
     *  根据返回的推荐新闻数据设置推荐新闻布局
     * @param detail
     */
    private void initRecommendView(FlowNewsDetail detail) {
        // With no recommendations the stub stays uninflated; otherwise rows are built once, since
        // the stub is gone after inflating.
        ArrayList<Recommend> recommends = detail.getRecommendList();
        LogTools.showLog("DetailLayout", " initRecommendView recommends:" + recommends);
        if(recommends == null || recommends.size() == 0) {
            return;
        }
        ViewStub stub = (ViewStub) findViewById(R.id.detail_bottom_recommend_vs);
        if(stub != null) {
            stub.inflate();
            ((TextView)findViewById(R.id.recommend_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context, 16));
            recommendContentLy = (LinearLayout) findViewById(R.id.recommend_content_ly);
            recommendLy = (RelativeLayout)findViewById(R.id.recommend_ly);
            setRecommendViewTheme(theme);
            int size = recommends.size();
            LogTools.showLog("DetailLayout", " initRecommendView size:" + size);
            boolean goneLine = false;
            recomReaded = Tools.getInformain("recomReaded", "", getContext());
                LogTools.showLog("DetailLayout"," recomReaded:"+recomReaded);
                for (int i = 0; i < size; i++) {
                    final Recommend recommend = recommends.get(i);
                    final int index = i+1;
                    LogTools.showLog("DetailLayout",title+"  "+ i+ " recommend id:"+recommend.getId());
                    // Ids are wrapped in '#' on both sides so one id cannot match inside another.
                    // Example: stored "#12#34" becomes "#12#34#", which contains "#34#" but not
                    // "#3#".
                    if((recomReaded+"#").contains("#"+recommend.getId()+"#")) {
                        recommend.setRead(true);
                    }
                    final RecommendItemView itemView = new RecommendItemView(context,goneLine,recommend,type);
                    itemView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // An accepted tap marks the row read, appends its id to the stored
                            // list, and lets the row handle the rest through `click`.
                            if(Math.abs(System.currentTimeMillis() - lastRecommenClick) > 1000) {
                                LogTools.showLog("DetailLayout","点击了 recommend id:"+recommend.getId());
                                recommend.setRead(true);
                                recomReaded +=  "#"+recommend.getId();
                                Tools.setInformain("recomReaded", recomReaded, getContext());
                                itemView.click(theme,index);
                                lastRecommenClick = System.currentTimeMillis();
                            }
                        }
                    });
                    itemView.changeThemeMode(theme);
                    recommendContentLy.post(new Runnable() {
                        @Override
                        public void run() {
                            recommendContentLy.addView(itemView);
                        }
                    });
            }
        }
    }

    /**
     * 初始化评论相关布局
     * @param id
     * @param title
     * @param src
     * @param time
     * @param comm 评论数
     */
    private void initCommView(final String id, final String title,final String src,final String time,final int comm) {
        // Requests hot comments. A failure inflates the "no comments" view; success inflates the
        // comment list. `showCommview` is set at once, before either answer arrives.
        LogTools.showLogB("id：：："+id);
        piflowInfoManager.getHotComments(id,type, new DownloadCallback<List<Comment>>()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onLoading(String speed, long fileSize, int progress)
            {
            }

            @Override
            public void onFailure(String strMsg)
            {
                LogTools.showLogB("获取热门评论失败：");
                ViewStub stubComm = (ViewStub) findViewById(R.id.detail_bottom_no_comment_hot);
                if(stubComm != null) {
                    stubComm.inflate();
                    noCommView = findViewById(R.id.comment_no_comm_layout);
                    TextView commentingTitle = (TextView)noCommView.findViewById(R.id.comment_no_comm_title_tv);
                    TextViewTools.setTextViewSizeByComplexUnitPx(context,commentingTitle,16);
                    TextView commenting = (TextView)noCommView.findViewById(R.id.comment_no_comm_tv);
                    TextViewTools.setTextViewSizeByComplexUnitPx(context, commenting, 12);
                }

            }

            @Override
            public void onSuccess(List<Comment> t)
            {
                LogTools.showLogB("获取热门评论成功DetailLayout：" + t.size());
                inflateCommView(id, title, src, time, comm, t);
            }
        });
        this.showCommview = true;
    }
    public void inflateCommView(final String id, final String title, final String src, final String time, final int comm, List<Comment> hotCommentList)
    {
        // The comment view is inflated by the first call only. Later calls, including those from
        // `addComm`, find no stub and change nothing here.
        ViewStub stubComm = (ViewStub) findViewById(R.id.detail_bottom_comment_hot);
        if(stubComm != null) {
            stubComm.inflate();

            hotComments = hotCommentList;
            commentView = (HotCommentView) findViewById(R.id.hot_comment_view);
            praiseText = (TextView) commentView.findViewById(R.id.praise_tv);
            praiseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtil.dip2px(context,13));
            commentView.setInfo(id, title, src, time, comm);
            if (noCommView != null){
                noCommView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理滑动
     * @param dx
     */
    public void moveImage(float dx) {
        // Parallax during paging: the header shifts by half its width times the offset. Example:
        // width 1080 and dx 0.5 move it 270 px.
        topLy.setTranslationX(topLy.getWidth()*dx/2);
    }

    private void releaseShowedBitmap() {
        int ivSize = ivs.size();
        for(int i=0;i<ivSize;++i) {
            WFNewsImageView iv = ivs.get(i);
        }
    }

    /***
     * 会停止后台bitmap工作，同时回收所有图片
     */
    private void stopBitmapWorkAndRecyle() {
        // Drops each image URL from the memory cache and then releases the views holding it,
        // starting with the header.
        bitmapUtils.clearMemoryCache(mIv.getImgUrl(), null);
        mIv.release();
        int ivSize = ivs.size();
        for(int i=0;i<ivSize;++i) {
            WFNewsImageView iv = ivs.get(i);
            bitmapUtils.clearMemoryCache(iv.getImgUrl(), null);
            iv.release();
        }
        if(mShareBtn != null) {
            mShareBtn.setCompoundDrawables(null,null,null,null);
            favoriteTv.setCompoundDrawables(null, null, null, null);
        }
    }

    private void recyleViewGroup(View view) {
        // Depth-first: each child's children are removed before the child itself is detached.
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int childSize = viewGroup.getChildCount();
            for(int i=0;i<childSize;++i) {
                View child = viewGroup.getChildAt(i);
                recyleViewGroup(child);
            }
            viewGroup.removeAllViews();
        }
    }

    /**
     * 各种回收, 针对Destroy时要进行回收
     */
    public void recyleMemory() {
        // The destroyed flag is set first so a pending reveal runnable does nothing. The
        // comment-count callback is unhooked only if it is still this page's. An open reading
        // session is saved before views and the web view are released. `toolbarContainer` must
        // have been set.
        destory = true;
        if (ArticleFoot.mChangeToolBarCommNumInterface == changeToolBarCommNum) {
            ArticleFoot.mChangeToolBarCommNumInterface = null;
        }
        LogTools.showLog("DetailLayout",this+"--recyleMemory--");
        if(StringTools.isNotEmpty(mDetailDuration.getId())) {
            saveDetailDurationInfo();
        }
        stopBitmapWorkAndRecyle();
        if(viewImages != null) {
            viewImages.release();
            recyleViewGroup(viewImages.getView());
        }
        NContext.getInstance().getNotificationCenter().removeObserver("CHANGE_UI_AGTER_COMM", mCommentAddedObserver);
        NContext.getInstance().getNotificationCenter().removeObserver("CHANGE_UI_PRAISE_COMM",mUserDigEventObserver);
        recyleViewGroup(contentLy);
        recyleViewGroup(topLy);
        if(mAdLayout != null) {
            int size = mAdLayout.getChildCount();
            for(int i=0;i<size;++i) {
                View child = mAdLayout.getChildAt(i);
                if(child instanceof DetailBottomAd) {
                    ((DetailBottomAd) child).release();
                    ((DetailBottomAd) child).removeAllViews();
                }
            }
        }
        if(recommendLy!=null) {
            int count = recommendContentLy.getChildCount();
            for(int i=0;i< count;++i) {

                if(recommendContentLy.getChildAt(i) instanceof RecommendItemView) {
                    RecommendItemView itemView = (RecommendItemView)recommendContentLy.getChildAt(i);
                    itemView.release();
                    itemView.removeAllViews();
                }else {
                    RecommendAdItemView itemView = (RecommendAdItemView)recommendContentLy.getChildAt(i);
                }
            }
            recommendLy.removeAllViews();
        }
        if(mSettingBtn != null) {
            Drawable d = mSettingBtn.getDrawable();
            if(d != null) {
                d.setCallback(null);
                mSettingBtn.setImageDrawable(null);
            }
        }
        releaseBottomLoadingView();
        toolbarContainer.removeAllViews();
        recyleViewGroup(DetailLayout.this);
        recyleViewGroup(scrollView);
        tvs.clear();
        ivs.clear();
        imgUrls.clear();
        try
        {
            if (mWebView != null) {
            mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.clearCache(true);
                mWebView.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * bitmapUtiles 返回bitmap 填充到控件
     * @param imageView
     * @return 图片加载回调
     */
    public BitmapLoadCallBack<ImageView> getBitmapCallBack(final WFNewsImageView imageView) {
        // When a bitmap arrives while scrolling or off screen, it is only stored on the view and
        // `loadImage` shows it later. Otherwise it is shown at once and the placeholder background
        // is removed.
        return new SimpleBitmapLoadCallBack<ImageView>()
        {
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable)
            {
                LogTools.showLog("meitu","---onLoadFailed:"+uri);
                super.onLoadFailed(container, uri, drawable);
            }
            @Override
            public void setBitmap(ImageView container, Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    LogTools.showLog("meitu",title+"---setBitmap:"+bitmap+ "isScrolling:"+isScrolling);
                    if(!isScrolling&&selfShowing) {
                        ((WFNewsImageView)container).setLoadSucess(true);
                        container.setImageBitmap(bitmap);
                        recyleIvBg(container);
                    }else {
                        ((WFNewsImageView)container).setBitmap(bitmap);
                    }
                }
            }

        };
    }

    /**
     *  该控件加载完显示时去除原背景
     * @param imageView
     */
    private void recyleIvBg(ImageView imageView) {
        // Detaching the callback before removing the background keeps the old drawable from
        // holding the view.
        Drawable bgDrawable = imageView.getBackground();
        if(bgDrawable!=null) {
            bgDrawable.setCallback(null);
            imageView.setBackgroundDrawable(null);
        }
    }

    /** The all-comments screen hands its count back to the toolbar of the page on screen. */
    private final ArticleFoot.ChangeToolBarCommNumInterface changeToolBarCommNum = new ArticleFoot.ChangeToolBarCommNumInterface() {
        @Override
        public void changeToolBarCommNum(int commNum) {
            comm = commNum;
            if (currentDetail != null) {
                currentDetail.setCommNum(comm);
            }
            toolbarContainer.setCommNum(comm);
        }
    };

    /**
     * Updates which page is current and whether it is this one. Becoming visible with loaded
     * content starts duration timing; otherwise an open session is saved. The read counter is
     * reset before `uploadScrollRead` decides whether to report.
     */
    public void onPageSelected(int position) {
        prePage = currentPosition;
        if (position != currentPosition) {
            currentPosition = position;
        }
        if (selfPosition != position) {
            selfShowing = false;
        } else {
            selfShowing = true;
            ArticleFoot.mChangeToolBarCommNumInterface = changeToolBarCommNum;
        }
        if(selfShowing&&layout.isShown() && loadSuccess && prePage!=currentPosition&& webViewFinishCount==0) {
            recordDetailDurationInfo();
        }else {
            if(StringTools.isNotEmpty(mDetailDuration.getId())) {
                saveDetailDurationInfo();
            }
        }
        webViewFinishCount=0;
        uploadScrollRead(layout);
    }

    private void saveDetailDurationInfo() {
        // Duration is now minus the recorded start. The record goes to `UpdateDetailDurationBiz`,
        // and a fresh object clears the id, which closes the session.
        setDetailDurationSrc();
        mDetailDuration.setType(type);
        mDetailDuration.setDuration(System.currentTimeMillis() - mDetailDurationStartTime);
        mUpdateDetailDurationBiz.add(mDetailDuration);
        mDetailDuration = new DetailDuration();
    }

    private void recordDetailDurationInfo() {
        mDetailDuration.setId(id);
        mDetailDurationStartTime = System.currentTimeMillis();
    }

    private void setDetailDurationSrc() {
        // Source codes match `updateFlowRead`: main flow 0 when opened by a tap and 1 otherwise,
        // recommendation 2, collection 3. Any other origin leaves the source unset.
        switch (fromWhere) {
            case NewsDetailActivity.FROM_FLOW_MAIN:
                if(click) {
                    mDetailDuration.setSrc(0);
                }else {
                    mDetailDuration.setSrc(1);
                }
                break;
            case NewsDetailActivity.FROM_COLLECTION:
                mDetailDuration.setSrc(3);
                break;
            case NewsDetailActivity.FROM_RECOMMEND:
                mDetailDuration.setSrc(2);
                break;
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageScrollStateChanged(int state)
    {
        // When the pager settles, anything not yet loaded is retried, then the header, images and
        // reveal run. These steps were held back during the swipe by `isScrolling`.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            isScrolling = false;
            if(action == 2) {
                if(!isWebLoading && !loadSuccess) {
                    isWebClick = false;
                    WebViewToolsBiz.loadUrl(context, hUrl, ua, rf, bp, opw, mWebView);
                    isWebClick = false;
                }
            }else if(action == 0) {
                loadData();
            }
            loadTopBg();
            loadImage();
            showContent(layout);
        }else {
            isScrolling = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_original_tv:
                // Opens the original article URL in `WebActivity` with the same request parameters
                // as the web view, and reports a link click.
                Intent it = new Intent(context, WebActivity.class);
                it.putExtra("web_url", originalUrl);
                it.putExtra("first", 2);
                it.putExtra("ua", ua);
                it.putExtra("rf", rf);
                it.putExtra("bp", bp);
                it.putExtra("opw", opw);
                context.startActivity(it);
                piflowInfoManager.clickAd(id, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_LINK);
                break;
        }
    }

    /**
     *  图片监听
     * @param imageView
     */
    private void imageViewOnclick(final WFNewsImageView imageView) {
        if(imageView!=null) {
            // A tap is an `ACTION_UP` within 10 px of the down point on both axes and more than
            // 500 ms after the last opening. Example: down at (100,200), up at (105,208) opens the
            // viewer at this image's index. Returning true on down is what delivers the up event.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final float x = event.getX();
                    final float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            oldX = x;
                            oldY = y;
                            saveDetailDurationTouchCount();
                            return true;
                        case MotionEvent.ACTION_UP:
                            final long time = System.currentTimeMillis();
                            final long timeD = time - lastClickTime;
                            if (Math.abs(x - oldX) < 10 && Math.abs(y - oldY) < 10 && Math.abs(timeD) > 500) {
                                showPhotoView(imageView.getIndex());
                                lastClickTime = time;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     *  图片浏览
     * @param index 图片序号
     */
    private void showPhotoView(int index) {
        // The viewer gets the news id, the start index, and the full URL list, including grid
        // pictures beyond the eighth.
        Intent intent = new Intent(context, PhotoShowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("imgUrls", imgUrls);
        context.startActivity(intent);
    }

    /***
     * 文字监听
     * @param fontSize
     */
    @Override
    public void onFontSizeChangeListener(int fontSize)
    {
        // Only text blocks are resized; images keep their size.
        this.fontSize  = fontSize;
        LogTools.showLog("zjj", DetailLayout.this+" onFontSizeChangeListener:"+fontSize);
        updateFontSizeUi(fontSize);
    }

    /***
     * 更新字体
     * @param fontSize
     */
    private void updateFontSizeUi(int fontSize) {
        if(tvs != null) {
            int size = tvs.size();
            for(int i = 0 ;i < size ; i++)
            {
                AlignedTextView textView =  tvs.get(i);
                textView.setTextSize(fontSize);
            }
        }
    }

    /**
     * 恢复页面时查看安装包信息
     */
    public void  checkAdState() {
        // On resume, re-checks the app ad's package. A change from not-downloaded or downloaded to
        // installed is reported as an install, and app-download ads are redrawn. `mAdLayout`
        // exists here because `adCount > 0` made `setData` inflate it.
        LogTools.showLog("DetailLayout", title + "----onResume:"+selfShowing + " adCount:"+adCount);
        if(selfShowing && adCount > 0) {
            boolean isFromNotDownLoad = appState == ArticleAdViewLogic.AppState.NOT_DOWNLOADED
                    || appState == ArticleAdViewLogic.AppState.FINISH_DOWNLOAD;
            appState = checkAppState(pkName, cpApk,vCode);
            if(appState == ArticleAdViewLogic.AppState.HAS_INSTALL && isFromNotDownLoad) {
                piflowInfoManager.clickAd(id,  PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_INSTALL_APP_COMPLETE);
            }
            for(int i=0;i<mAdLayout.getChildCount();++i) {
                DetailBottomAd ad = (DetailBottomAd)mAdLayout.getChildAt(i);
                if(ad.getType() == DetailBottomAd.APPDOWNLOAD)
                    ad.chageUi(appState, theme);
            }
        }
    }

    /**
     *  底部正转状态
     */
    public void setBottomLoadingState() {
        if(mBottomLoadingHintView2 != null) {
            mBottomLoadingHintView2.setLoadingState();
        }
    }
    /**
     *  底部显示默认状态
     */
    public void setBottomLoadDefaultState() {

        if(mBottomLoadingHintView2 != null) {
            mBottomLoadingHintView2.setDefaultState();
        }
    }
    /**
     *  显示没网提示
     */
    public void showBottomNoNetHintView() {
        // Casts the context to `NewsDetailActivity`, so this view must live in that activity.
        if(scrollView != null) {
            scrollView.setBackgroundResource(R.color.detail_main_background_2);
        }
        ((NewsDetailActivity) context).addNoNetView();
    }

    public void hideBottomNoNetHintView() {
        ((NewsDetailActivity) context).removeNoNetView();
    }
    /**
     *  隐藏旋转图片
     */
    public void hideBottomLoadingHintView() {
        if(mBottomLoadingHintView2 != null) {
            mBottomLoadingHintView2.setVisibility(GONE);
        }
    }
    /**
     *  显示旋转图片
     */
    public void showBottomLoadingHintView() {
        if(mBottomLoadingHintView2 != null) {
            mBottomLoadingHintView2.setVisibility(VISIBLE);
        }
        if(scrollView != null) {
            scrollView.setBackgroundResource(SkinBiz.getInstance(context).detail_bottom_loading_hint_background_res_id);
        }
    }

    private void releaseBottomLoadingView() {
        // Releases the spinner once and nulls the field so later calls skip it.
        if(mBottomLoadingHintView2 != null) {
            mBottomLoadingHintView2.release();
            recyleViewGroup(mBottomLoadingHintView2);
            mBottomLoadingHintView2 = null;
        }
    }

    private void initShareIntent()
    {
        // Collects the apps that accept plain-text `ACTION_SEND`, keeps only the four activity
        // names listed, and sends them title, share URL and a suffix. The first match becomes the
        // chooser's main intent and the rest become extra choices. With no match nothing opens.
        Intent intent = new Intent(Intent.ACTION_SEND);  
        intent.setType("text/plain");
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty())
        {
            List<Intent> targetedShareIntents = new ArrayList<Intent>(); 
            String str = getResources().getString(R.string.share);
            String content = title + " " + shareUrl +" "+ str;
            for (ResolveInfo info : resInfo) 
            {  
                Intent targeted = new Intent(Intent.ACTION_SEND);  
                targeted.setType("text/plain");  
                ActivityInfo activityInfo = info.activityInfo;

                // 只分享到指定的几个应用
                if ( "com.tencent.mobileqq.activity.JumpActivity".equals(activityInfo.name)
                        || "com.android.mms.ui.ComposeMessageActivity".equals(activityInfo.name)
                        || "com.tencent.mm.ui.tools.ShareImgUI".equals(activityInfo.name)
                        || "com.sina.weibo.ComposerDispatchActivity".equals(activityInfo.name)
                        )
                {
                    targeted.putExtra(Intent.EXTRA_TEXT, content);
                    targeted.setPackage(activityInfo.packageName);  
                    targeted.setClassName(activityInfo.packageName, activityInfo.name);
                    targetedShareIntents.add(targeted); 
                }

            }       
            if (targetedShareIntents.size() != 0) 
            {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), resources.getString(R.string.detail_share_name));  
                if(chooserIntent !=null) 
                {
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{})); 
                    try {
                        getContext().startActivity(chooserIntent); 
                    }catch (ActivityNotFoundException e)
                    {
                        LogTools.showLog("error", "Can't find sharecomponent to share");
                    }

                }
            }
        }
    }

    private void showSettingDialog() {
        ((NewsDetailActivity) context).getmNewsDetailSettingBiz().showSettingPopupWindow(settingTv);
    }


    /**
     * 评论成功后刷新评论数并加入至热评列表中
     * @param commId
     * @param comment
     * @param name
     * @param headurl
     */
    public void addComm(String commId, String comment, String name, String headurl) {
        // Increments the count locally, shows the badge, and tries to show the new comment. It
        // then pushes the new count to the detail, toolbar and comment view.
        comm++;
        favorTv.setVisibility(View.VISIBLE);
        List<Comment> t = new ArrayList<Comment>(1);
        Comment c = new Comment();
        c.setTm(-2L);
        c.setContent(comment);
        c.setId(commId);
        c.setuName(name);
        c.setuHurl(headurl);
        t.add(c);
        inflateCommView(id, title, src, time, comm, t);
        if(currentDetail != null) {
            currentDetail.setCommNum(comm);
        }
        toolbarContainer.setCommNum(comm);
        if (commentView!=null)
            commentView.setCheckAllBtnNum(comm);
        sendCommAddBroadcast(comm,id);
    }

    private void sendCommAddBroadcast(int comm, String id) {

    }

    /**
     * 关闭评论
     */
    public void onStop() {
        // Both the dialog and its builder exist once the comment button was used; the keyboard is
        // hidden before dismissing.
        if(commentDialog != null) {
            commentDialogBuilder.hideBoard();
            commentDialog.dismiss();
        }
    }

    /**
     * 分享、评论、设置等相关点击跳转
     * @param id
     */
    private void handleTouchUpEvent(final int id)
    {

        // Commenting and the comment list both show a toast when `iscomm` is nonzero. Share and
        // setting share one 500 ms debounce. Example: share accepted at t=0, setting tapped at
        // t=300 is ignored.
        final long time = System.currentTimeMillis();
        final long timeD = time - lastClickToobarTime;
        switch (id)
        {

            case R.id.detail_comment_tv:
                if(this.iscomm != 0){
                    ToastTools.showToast(context, R.string.comm_enable_commenting);
                }else {
                    commentDialogBuilder = new CommentDialog.Builder(context, this.id, CommentManager.getInstance(context));
                    commentDialog = commentDialogBuilder.create();
                    commentDialogBuilder.showKeyBoard();
                    commentDialog.show();
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, context.getString(R.string.comm));
                }
                break;
            case R.id.detail_favor_tv_layout:
                if(iscomm != 0){
                    ToastTools.showToast(context, R.string.comm_enable_commenting);
                }else {
                    // The comment list is opened through an implicit intent action, carrying the
                    // item's fields and the current theme.
                    Intent intent = new Intent("com_alnedex_hwread_morecomment_start");
                    intent.putExtra("id", this.id);
                    intent.putExtra("title", title);
                    intent.putExtra("src", src);
                    intent.putExtra("tm", this.time);
                    intent.putExtra("type", type);
                    intent.putExtra("comm", comm);
                    intent.putExtra("mode",theme);
                    getContext().startActivity(intent);
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, context.getString(R.string.go_comm_detail));
                }
                break;

            case R.id.detail_share_tv:

                if(theme == PiScrollView.THEME_WHITE)
                {

                }
                if(Math.abs(timeD) > 500)
                {
                    lastClickToobarTime = time;
                    initShareIntent();
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, context.getString(R.string.detail_share_name));
                }

                break;
            case R.id.detail_setting_tv:
                if(Math.abs(timeD) > 500)
                {
                    showSettingDialog();
                    lastClickToobarTime = time;
                    piflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, context.getString(R.string.more_setting));
                }
                if(theme == PiScrollView.THEME_WHITE)
                {

                }
                break;
        }
    }

    /**
     * 是否需要登录
     * @return
     */
    private boolean isNeedShowLoginPrompt() {
        // Prompts only when there is no account. After login, sharing reopens only if the last
        // touched id was the share button.
        Account account = AccountMgr.getInstance(context).getAccount();
        boolean needPrompt = false;
        if(account == null) {
            needPrompt = LoginUtil.showLoginPrompt(context, new LoginMgr.LoginListener() {
                @Override
                public void onListen(LoginMgr.LoginStatus status, Bundle result) {
                    if(mLastTouchedId == R.id.detail_share_tv) {
                        initShareIntent();
                        mLastTouchedId = -1;
                    }
                }
            });
        }
        return needPrompt;
    }

    public void setUrlEtText() {
        // Shows the original article URL for article pages, or the item's link for web pages.
        if (urlEt != null) {
            if(action == 0 && StringTools.isNotEmpty(originalUrl)){
                urlEt.setText(originalUrl);
            } else if(action == 2 && StringTools.isNotEmpty(hUrl)) {
                urlEt.setText(hUrl);
            }
        }
    }

    public void webviewloaddata() {
        // Sets up the web view and starts the load unless one is already running. Until the page
        // finishes, the touch listener consumes every touch. After that, touches pass through and
        // a touch-down marks the next navigation as a user tap.
        if (mWebView != null && !isWebLoading) {
            mWebView.setVisibility(VISIBLE);
            mWebView.onResume();
            mWebView.resumeTimers();
            mWebView.setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            saveDetailDurationTouchCount();
                            LogTools.showLog("web_click", "点击了 : ");
                            if (isWebViewPageFinish)
                            {
                                isWebClick = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (isWebViewPageFinish)
                    {
                        return false;
                    }
                    return true;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient()
            {

                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    // Every progress update above 50 while on screen restarts duration timing, so
                    // the session counts from the last such update.
                    if (newProgress > 50 && selfShowing) {
                        recordDetailDurationInfo();
                    }
                    if(webPb != null) {
                        webPb.setProgress(newProgress);
                        if(newProgress >= 100) {
                            webPb.setVisibility(View.INVISIBLE);
                        }else {
                            webPb.setVisibility(View.VISIBLE);
                        }
                    }
                    LogTools.showLog("web_click", "onProgressChanged : " + newProgress);
                    isWebLoading = true;
                    super.onProgressChanged(view, newProgress);
                }
            });
            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // A finished page without an error calls `loadData`. Its message 100 sets
                    // `loadSuccess` and runs the reveal, so web pages also depend on the article
                    // detail request.
                    if (!isWebViewLoadError)
                    {
                        isWebViewPageFinish = true;
                        loadData();
                    }
                    // Reports the read once per selection, shared with `uploadScrollRead` through
                    // the counter.
                    if(selfShowing && webViewFinishCount==0) {
                        updateFlowRead();
                        webViewFinishCount++;
                    }
                    super.onPageFinished(view, url);
                    isWebLoading = false;
                    LogTools.showLog("web_click", "onPageFinished time: " + System.currentTimeMillis() + " url: " + url + " isWebViewPageFinish : " + isWebViewPageFinish);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    LogTools.showLog("web_click", "onPageStarted : ");
                    isWebViewPageFinish = false;
                    isWebLoading = true;
                    isWebViewLoadError = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    LogTools.showLog("web_click", "onReceivedError : ");
                    isWebViewLoadError = true;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    LogTools.showLog("HitTestResult", "shouldOverrideUrlLoading url : " + url);
                    // Returns true in every branch, so the web view never navigates on its own.
                    // After a user tap, "tel" URLs open the dialer and other URLs open in
                    // `WebActivity`. Before the page finishes, redirects are reloaded in place
                    // with the same request parameters.
                    if (isWebClick)
                    {
                        isWebClick = false;
                        // `indexOf(...) == 0` means the URL starts with "tel".
                        if(url.indexOf("tel") == 0){
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                context.startActivity(intent);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(Math.abs(System.currentTimeMillis() - webClickTime) > 1000)
                        {
                            final Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("web_url", url);
                            intent.putExtra("ua", ua);
                            intent.putExtra("rf", rf);
                            intent.putExtra("bp", bp);
                            intent.putExtra("opw", opw);
                            context.startActivity(intent);
                            webClickTime = System.currentTimeMillis();
                        }
                    } else
                    {
                        if(!isWebClick && !isWebViewPageFinish) {
                            isWebViewPageFinish = false;
                            LogTools.showLog("web_click", "shouldOverrideUrlLoading  url: " + url + " isWebViewPageFinish : " + isWebViewPageFinish);
                            WebViewToolsBiz.loadUrl(context, url, ua, rf, bp, opw, view);
                        }
                    }
                    return true;

                }
            });
            if(StringTools.isNotEmpty(hUrl)) {
                if(urlEt!=null) {
                    urlEt.setText(hUrl);
                }
                WebViewToolsBiz.loadUrl(context, hUrl, ua, rf, bp, opw, mWebView);
            }else {
                // An empty link takes the failure path, including its one-second hold.
                handler.sendEmptyMessage(101);
            }
            LogTools.showLog("web", "url: " + hUrl);
        }
    }

    public void webViewOnResume() {
        // Only the page on screen resumes or pauses its web view timers.
        if(mWebView != null && selfShowing) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    public void webViewOnPause() {
        if(mWebView != null && selfShowing) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
    }

    public void updateFlowRead() {
        // Uses the same source codes as `setDetailDurationSrc`; other origins report nothing.
        switch (fromWhere) {
            case NewsDetailActivity.FROM_FLOW_MAIN:
                if(click) {
                    piflowInfoManager.updateFlowRead(id, flowNewsinfo.getType(), 0);
                }else {
                    piflowInfoManager.updateFlowRead(id, flowNewsinfo.getType(), 1);
                }
                break;
            case NewsDetailActivity.FROM_COLLECTION:
                piflowInfoManager.updateFlowRead(id, flowNewsinfo.getType(), 3);
                break;
            case NewsDetailActivity.FROM_RECOMMEND:

                piflowInfoManager.updateFlowRead(id, flowNewsinfo.getType(), 2);
                break;
        }
        LogTools.showLog("updateFlowRead", "title: " + flowNewsinfo.getTitle());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                saveDetailDurationTouchCount();
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void saveDetailDurationTouchCount() {
        // Touches are counted only while a session is open, meaning its id is set.
        if(mDetailDuration != null && StringTools.isNotEmpty(mDetailDuration.getId())) {
            mDetailDuration.setCount(mDetailDuration.getCount()+1);
        }
    }

    /**
     * 当Activity的状态从暂停中恢复到活动状态是 开始记录浏览时间
     */
    public void onResumeRecordDetailDurationInfo() {
        // Restarts timing on resume only if this page is on screen with loaded content.
        if(selfShowing&&layout.isShown() && loadSuccess) {
            recordDetailDurationInfo();
        }
        LogTools.showLog("Duration", "onResumeRecordDetailDurationInfo ");
    }

    /**
     * 当Activity的状态从活动状态进入暂停状态时 记录浏览时间
     */
    public void onStopSaveDetailDurationInfo() {
        // Saves only an open session, so pausing twice does not record twice.
        if(StringTools.isNotEmpty(mDetailDuration.getId())) {
            saveDetailDurationInfo();
        }
        LogTools.showLog("Duration", "onStopSaveDetailDurationInfo ");
    }

    /**
     *  旋转
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        LogTools.showLog("landscape", "onConfigurationChanged ");
        // The screen size is refreshed before paddings and margins are recomputed from it.
        configurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void configurationChanged() {
        // `imageWidth` is not recomputed because it depends on the shorter screen side, which
        // rotation does not change.
        DeviceConfig.reinstallScreenSize(getContext());
        int titlePaddingLeftRight = getTitleLayoutPadding();
        if(mDetailTitleWhenNoImageLayout != null) {
            mDetailTitleWhenNoImageLayout.setPadding(titlePaddingLeftRight,0,titlePaddingLeftRight,0);
        }
        if(titleView != null && detailTriangleView != null) {
            titleView.setPadding(titlePaddingLeftRight, 0, titlePaddingLeftRight, 0);
            detailTriangleView.setPadding(titlePaddingLeftRight, 0, titlePaddingLeftRight, 0);
        }
        layoutChangeLayoutParams();
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The toolbar buttons exist once initTopSettingBar has run, which sets these margins itself.
        if(settingTv != null) {
            settingShareTvChangeMargin();
        }
    }


    /***
     * 屏幕改变，params属性变化
     */
    public void layoutChangeLayoutParams() {
        // The body column is as wide as the shorter screen side, with side margins of half the
        // difference between screen width and `imageWidth`. Example: portrait width 1080 and
        // imageWidth 984 give margins of 48.
        int contentMargin = getContentMargin();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.min(DeviceConfig.getDeviceHeight(),DeviceConfig.getDeviceWidth()),LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW,R.id.detail_layout);
        params.setMargins(contentMargin,DensityUtil.dip2px(getContext(),18),contentMargin,0);
        layout.setLayoutParams(params);
    }
    private int getTitleLayoutPadding() {

        // Centres titles over the content column: 0 in portrait, and in landscape half the
        // difference between the sides. Example: 1920x1080 gives (1920 - 1080) / 2 = 420.
        return (DeviceConfig.getDeviceWidth()-Math.min(DeviceConfig.getDeviceHeight(),DeviceConfig.getDeviceWidth()))/2;
    }

    private int getContentMargin() {

        return (DeviceConfig.getDeviceWidth()-imageWidth)/2;
    }

    /***
     * reset 收藏 + 分享 设置
     */
    public void  settingShareTvChangeMargin() {

        // Portrait (height greater than width) uses the compact dp values, landscape the wider
        // ones. Setting is 26x26 dp, or 46x26 dp with 10 dp padding in landscape. Share is 26 dp
        // square, favour fits its content, and the comment field takes the remaining weight.
        int settingHeight = DensityUtil.dip2px(getContext(),26);
        int settingWidh;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            settingWidh = DensityUtil.dip2px(getContext(),26);
        }else{
            settingWidh = DensityUtil.dip2px(getContext(),46);
        }
        int leftMargin;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            leftMargin = DensityUtil.dip2px(getContext(),20);
        }else{
            leftMargin = DensityUtil.dip2px(getContext(),44);
        }
        int rightMargin;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            rightMargin = DensityUtil.dip2px(getContext(),14);
        }else{
            rightMargin = DensityUtil.dip2px(getContext(),26);
        }


        LinearLayout.LayoutParams settingParams  = new LinearLayout.LayoutParams(settingWidh,settingHeight);
        settingParams.setMargins(leftMargin,0,rightMargin,0);
        settingParams.gravity = Gravity.CENTER_VERTICAL;
        int padding ;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            padding = 0;
        }else{
            padding = DensityUtil.dip2px(getContext(),10);
        }
        settingTv.setPadding(padding,0,padding,0);
        settingTv.setLayoutParams(settingParams);

        int shareLeftMargin;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            shareLeftMargin = DensityUtil.dip2px(getContext(),20);
        }else{
            shareLeftMargin = DensityUtil.dip2px(getContext(),54);
        }
        LinearLayout.LayoutParams shareParams  = new LinearLayout.LayoutParams(settingHeight,settingHeight);
        shareParams.setMargins(shareLeftMargin,0,0,0);
        shareParams.gravity = Gravity.CENTER_VERTICAL;
        shareTv.setLayoutParams(shareParams);




        int favorLayoutLeftMargin;
        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){

            favorLayoutLeftMargin = DensityUtil.dip2px(getContext(),20);

        }else{
            favorLayoutLeftMargin = DensityUtil.dip2px(getContext(),57);
        }



        LinearLayout.LayoutParams favorLayoutParams  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        favorLayoutParams.setMargins(favorLayoutLeftMargin,0,0,0);
        favorLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        favorLayout.setLayoutParams(favorLayoutParams);


        int commentLeftMargin;

        if (DeviceConfig.getDeviceHeight()>DeviceConfig.getDeviceWidth()){
            commentLeftMargin = DensityUtil.dip2px(getContext(),14);
        }else{
            commentLeftMargin = DensityUtil.dip2px(getContext(),36);
        }
        LinearLayout.LayoutParams commentTvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,1);
        commentTvParams.setMargins(commentLeftMargin,DensityUtil.dip2px(getContext(),8),0,DensityUtil.dip2px(getContext(),8));
        commentTv.setLayoutParams(commentTvParams);
    }

    /***
     * 二级页面上拉加载
     */
    public void setScrollView(DetailScrollView detailScrollView)
    {
        // Wires the scroll view's callbacks. A pull-up retries loading when there is a network,
        // and the spinner shows as the pull starts. A disabled scroll is reset to the top. Hot
        // comments load the first time the bottom is reached while commenting is enabled.
        this.scrollView = detailScrollView;
        scrollView.setmMoveUpCallBack(new DetailScrollView.MoveUpCallBack()
        {
            /**
             * 重新加载内容
             */
            @Override
            public void onMoveUpCallBack()
            {
                setBottomLoadingState();
                if(NetWorkUtil.isNetworkAvailable(context)) {
                    if(action == 2) {
                        if(!isWebLoading && !loadSuccess) {
                            isWebClick = false;
                            WebViewToolsBiz.loadUrl(context, hUrl, ua, rf, bp, opw, mWebView);
                            isWebClick = false;
                        }
                    }else if(action == 0){
                        loadData();
                    }
                }
            }

            /**
             * 上拉动作开始
             */
            @Override
            public void onStartMoveUpCallBack()
            {
                if(NetWorkUtil.isNetworkAvailable(context)) {
                    showBottomLoadingHintView();
                }
            }

            @Override
            public void onScrollChange(boolean enableScroll)
            {
                if (!enableScroll)
                {
                    scrollView.scrollTo(0, 0);
                    scrollView.setEnableScroll(true);
                }
            }

            @Override
            public void onScrollBottom() {
                if(!showCommview && iscomm == 0) {
                    initCommView(id, title, src, time, comm);
                }
            }
        });
    }
}
