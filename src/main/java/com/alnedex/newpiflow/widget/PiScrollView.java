/*
 * Shows a paged news feed by holding a StrenchListview of PiWindowView pages inside an XScrollView
 * and asking PiflowInfoManager for one page at a time. Every load request goes as a LOAD message
 * through UiHandler to getDataFromHttp. Its callback then either builds a PiData and appends it,
 * or posts "LOAD_DATA_FAILED" and an ERROR message. The static oldDataList and readedIndex keep
 * the pages and the reading position across a detach or configuration change, so a new instance
 * can replay them in startLoadData and scroll back on its next global layout. Scroll and touch
 * events drive the parent PiflowView's tips and setting bar and the AdTopDataPool top ad, while
 * broadcasts and notification observers registered on attach handle theme, network, location and
 * locale changes.
 */
package com.alnedex.newpiflow.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.Location;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;
import com.alnedex.se.tools.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PiScrollView extends XScrollView {

    private static final String TAG = "PiScrollView";
    public static final String THEME = "theme";
    /**
     * Codes for UiHandler messages; handleMessage reacts to NO_NETWORK, SHOW_MENU, ERROR, LOAD,
     * CHANGE_MODE and LOAD_OK.
     */
    public static final int SHOW_MENU = 4;
    public static final int NO_UPDATE = 1;
    public static final int NO_NETWORK = 3;
    public static final int LOAD = 2;
    public static final int LOAD_OK = 5;
    /**
     * Chosen by init whenever the device width exceeds its height, overriding the stored "list"
     * style.
     */
    public static final int STYLE_LANDSCAPE = 1;
    public static final int ERROR = 10;

    //直接切换上一夜/白天模式
    public static final int CHANGE_MODE = 7;
    /**
     * CHANGE_MODE toggles only between these two: from THEME_WHITE it goes to THEME_BLACK, and
     * from any other theme, THEME_BOX included, it goes to THEME_WHITE.
     */
    public static final int THEME_WHITE = 0;
    public static final int THEME_BLACK = 1;
    public static final int THEME_BOX = 2;
    public static final int STYLE_CARD = 0;
    private static final int AUTOSCROLL_DIS = 300;
    private static final int SCRLL_DIS_SHOW_MENU = -30;
    public static boolean isCanClick = true;

    //滑动前的状态
    public static float readedIndex = 0;
    public static boolean isTop = true;
    /**
     * Static so the copied pages outlive this view. saveDataConfigurationChanged fills it,
     * startLoadData replays it into a new instance, and release clears it and sets it to null.
     * readedIndex travels with it: its whole part is a page index and its fraction is the offset
     * inside that page.
     */
    public static ArrayList<FlowNews> oldDataList;
    /**
     * Holds ids as comma-wrapped segments and is read and written only by addApper, delApper and
     * isApper.
     */
    public static String apperIds = "";
    /**
     * Number of items asked for in every getFlows request.
     */
    private final int LOAD_NEWS_NUM = 7;
    public static String AGREE_CONTRACT = "agree_contract";
    public static String CHANGE_THEME = "change_piflow_theme";
    public static String CHANGE_CHOOSE_CHANNEL = "change_choose_channel_must_load";
    public static String CLOSE_USER_GUIDE_ENTRY = "CLOSE_USER_GUIDE_ENTRY";
    public static String CHANGE_UI_WHEN_APPER = "CHANGE_UI_WHEN_APPER";
    public static String LOCATION_SUCCESS = "location_successfull";
    private int currentStyle = STYLE_CARD;
    /**
     * Overwritten in init by the stored THEME value, which falls back to this same PiflowView
     * default.
     */
    private int currentTheme = PiflowView.currentTheme;
    private Context mContext;
    private StrenchListview mStrenchListview;
    private PiflowInfoManager piflowInfoManager;
    /**
     * Pre-incremented before each network request, so the first request sends 1; setPiData also
     * receives the current value.
     */
    private int count;
    /**
     * Time stored under "auto" when the view detaches; autoRefresh reads it again before
     * comparing.
     */
    private long exitMillions;
    private UiHandler mUiHandler;
    private Paint paint;
    boolean readyFlag = true;
    private DownloadCallback<FlowNews> dataCallback;
    private Location location;

    /**
     * Each id is wrapped in its own commas. Starting from an empty string, adding "7" then "8"
     * gives ",7,,8,". delApper("7") then removes ",7," and leaves ",8,".
     */
    public static void addApper(String id) {
        apperIds = apperIds + "," + id + ",";
    }

    public static void delApper(String id) {
        apperIds = apperIds.replace("," + id + ",", "");
    }

    /**
     * Matching on ",id," means "7" does not match a stored ",17,".
     */
    public static boolean isApper(String id) {
        return apperIds.contains("," + id + ",");
    }

    /**
     * Jumps to the bottom and asks for a LOAD one second later. The first ACTION_DOWN in
     * onInterceptTouchEvent cancels a pending run.
     */
    private Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            fullScroll(ScrollView.FOCUS_DOWN);
            mUiHandler.sendEmptyMessageDelayed(LOAD, 1000);
        }
    };

    public PiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors start from the stored "list" style, which defaults to STYLE_CARD.
        init( getContext(),Tools.getInformain("list", STYLE_CARD, getContext()));
    }

    public PiScrollView(Context context) {
        super(context);
        init(getContext(), Tools.getInformain("list", STYLE_CARD, getContext()));
    }

    private void init(Context context, int style) {
        initEvent();
        setHorizontalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        mContext = context;
        piflowInfoManager = new PiflowInfoManager(mContext);
        paint = new Paint();
        FlowResource.init(context);
        DeviceConfig.reinstallScreenSize(context);
        LogTools.showLog("landscape", "PiScrollView init");
        // Screen size is reinstalled just above, so this landscape check sees the current
        // orientation.
        currentStyle = DeviceConfig.getDeviceWidth() > DeviceConfig.getDeviceHeight() ? STYLE_LANDSCAPE : style;
        setFillViewport(true);

        exitMillions = Tools.getLongInformain("auto", 0L, mContext);

        currentTheme = Tools.getInformain(THEME, PiflowView.currentTheme, context);

        // Created before StrenchListview because the list receives this handler in its
        // constructor.
        mUiHandler = new UiHandler(this);
        mStrenchListview = new StrenchListview(getContext(), mUiHandler);
        setContentView(mStrenchListview);
        setStrenchListview(mStrenchListview);
        // Top-ad add and remove requests from AdTopDataPool are routed to the header content of
        // this scroll view.
        AdTopDataPool.getInstance(mContext).setmChangeState(new AdTopDataPool.ChangeState() {
            @Override
            public void removeAd(boolean reset) {
                removeTopAd(reset);
            }

            @Override
            public void addAd(FlowNewsinfo flowNewsinfo,int adHeight, View view, boolean shouldAd) {
                new TopAdFrameLayout(mContext, null, flowNewsinfo, currentStyle, view);
                addTopAd(view, adHeight, shouldAd);
            }
        });
        
        // Rejects a response whose text equals the last page's text, and also one with fewer than
        // three items. Both cases post "LOAD_DATA_FAILED" and an ERROR message. An accepted
        // response becomes a PiData sized to the screen and is appended.
        dataCallback = new DownloadCallback<FlowNews>() {
            @Override
            public void onSuccess(FlowNews flowNews) {
                LogTools.showLog("sort", "获取到的个数：" + flowNews.getNewsinfos().size());

                PiWindowView last = null;
                try {
                    // getLast on an empty LinkedList throws, so on the first load last stays null
                    // and the duplicate check is skipped.
                    last = mStrenchListview.mWindowView.getLast();
                } catch (NoSuchElementException ex) {

                }
                if (last != null) {
                    String lastData = last.mPiData.getFlowNews().toString();
                    String newData = flowNews.toString();
                    if (newData != null && newData.equals(lastData)) {
                        NContext.getInstance().getNotificationCenter().postNotification("LOAD_DATA_FAILED", null);
                        mUiHandler.sendEmptyMessage(ERROR);
                        return;
                    }
                }

                // For example, a response with 2 items counts as a failure, while one with 3 items
                // is shown.
                if (flowNews.getNewsinfos().size() < 3) {
                    NContext.getInstance().getNotificationCenter().postNotification("LOAD_DATA_FAILED", null);
                    mUiHandler.sendEmptyMessage(ERROR);
                } else {
                    PiData piData = new PiData(flowNews, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(), currentStyle, currentTheme, paint, mContext);
                    mStrenchListview.setPiData(piData, currentTheme, count);
                }
            }

            @Override
            public void onLoading(String stateMsg, long process, int progress) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String msg) {
                LogTools.showLogB("获取资讯失败");
                NContext.getInstance().getNotificationCenter().postNotification("LOAD_DATA_FAILED", null);
                mUiHandler.sendEmptyMessage(ERROR);
            }
        };
        setIXScrollViewListener(new IXScrollViewListener() {
            @Override
            public void onLoadMore() {
                LogTools.showLogB("onLoadMore");
                // Load-more is routed through the handler, so every load reaches getDataFromHttp
                // on the UI thread.
                mUiHandler.sendEmptyMessage(LOAD);
            }
        });
        setAutoLoadEnable(true);

        // Fires on every layout but acts only while readedIndex is non-zero, then resets it so the
        // restore runs once. With readedIndex 2.25 and page heights 800, 600 and 1000, count is 2.
        // Pages 0 and 1 add 1400, page 2 adds 0.25 × 1000 = 250, and the target is 1650.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (readedIndex != 0 && mStrenchListview.mWindowView.size() > 0) {
                    int totalY = 0;
                    double count = Math.floor(readedIndex);
                    for (int i = 0; i < 1 + count; i++) {
                        // Pages the list does not hold yet add nothing, so the target can fall
                        // short of the saved position.
                        if (i >= mStrenchListview.mWindowView.size()) continue;
                        if (i == count) {
                            totalY += ((readedIndex - count) * mStrenchListview.mWindowView.get(i).mHeight);
                        } else {
                            totalY += mStrenchListview.mWindowView.get(i).mHeight;
                        }
                    }
                    smoothScrollTo(0, totalY);
                    readedIndex = 0;
                }
            }
        });
    }

    /**
     * Product type 1 reads the cached last page. Otherwise the saved pages are replayed, and with
     * none saved a network load is queued.
     */
    public void startLoadData() {
        if (VersionUtils.getProductTypeNumber() == 1) {
            getDataFromLocal();
        } else if (oldDataList != null && oldDataList.size() > 0) {
            for (int i = 0; i < oldDataList.size(); i++) {
                PiData piData = new PiData(oldDataList.get(i), DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(), currentStyle, currentTheme, paint, mContext);
                mStrenchListview.setPiData(piData, currentTheme, count);
            }
        } else {
            mUiHandler.sendEmptyMessage(LOAD);
        }
    }

    public boolean hasLocalData() {
        // True when flow.txt in the cache directory has content.
        String jsonString = StringTools.getJsonString(getContext().getCacheDir() + File.separator + "flow.txt");
        return StringTools.isNotEmpty(jsonString);
    }

    private void getDataFromLocal() {
        String jsonString = StringTools.getJsonString(getContext().getCacheDir() + File.separator + "flow.txt");
        if (StringTools.isNotEmpty(jsonString)) {
            try {
                // The saved "saveCTM" time is passed into parsing along with the JSON.
                long ctm = Tools.getLongInformain("saveCTM", 0, mContext);
                FlowNews flowNews = FlowNews.parse(new JSONObject(jsonString), ctm);
                if (flowNews != null) {
                    PiData piData = new PiData(flowNews, DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight(), currentStyle, currentTheme, paint, mContext);
                    // Bitmaps are fetched before the page is handed to setPiData.
                    mStrenchListview.getBitmapFromLocal( piData);
                    mStrenchListview.setPiData(piData, currentTheme, count);
                }
            } catch (JSONException e) {
                LogTools.showLogB("解析本地保存的最后一页json异常:" + e);
            }
            // Runs whether or not the JSON parsed, so a stale cache can still trigger a refresh.
            autoRefresh();
        } else {
            // With no cached file, autoScroll runs at once and leads to a network load.
            post(autoScroll);
        }
    }

    /**
     * 若距上次退出已超过5分钟，则更新时间并自动滚动加载新资讯
     *
     * @return 是否触发了自动刷新
     */
    public boolean autoRefresh() {
        boolean isAutoRefresh = false;
        exitMillions = Tools.getLongInformain("auto", 0L, mContext);
        // Integer seconds since the stored exit time. 600 s passes the 300 s limit, while 300.9 s
        // truncates to 300 and does not.
        if ((System.currentTimeMillis() - exitMillions) / 1000 > 5 * 60) {
            // Window times are updated before the delayed scroll that loads new items.
            updateCTM();
            isAutoRefresh = true;
            postDelayed(autoScroll, 1500);
        }
        return isAutoRefresh;
    }

    /**
     * 从网络获取资讯
     */
    public void getDataFromHttp() {
        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            mUiHandler.sendEmptyMessage(PiScrollView.NO_NETWORK);
        } else if (mStrenchListview.mWindowView.size() > 3) {
            mUiHandler.removeMessages(LOAD);
            mUiHandler.sendEmptyMessageDelayed(LOAD, 10);
        } else {
            if (location != null) {
                // location is filled only by the LOCATION_SUCCESS broadcast, so before it arrives
                // the shorter request is used.
                piflowInfoManager.getFlows(dataCallback, LOAD_NEWS_NUM, ++count, location.getLon(), location.getLat(), location.getPro(), location.getStreet());
            } else {
                piflowInfoManager.getFlows(dataCallback, LOAD_NEWS_NUM, ++count);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        // cancheckScroll lets only one stop-polling chain run at a time; the chain reopens it when
        // scrolling stops.
        if (cancheckScroll) {
            cancheckScroll = false;
            checkScrollIsStop();
        }
        // A positive dis means scrollY grew, which is the finger moving up and the content moving
        // down.
        int dis = t - oldt;
        LogTools.showLog(TAG, "dis:" + dis + " l:" + l);

        if (dis > -1000 && dis < SCRLL_DIS_SHOW_MENU) {
        } else if (dis >= 10) { //手指向上即向下滑动
            if (!isTop()) {
                ((PiflowView) getParent()).removeTopTipsView();
            }
        }

        // The threshold is the top ad's height, or the first item's height when there is no ad.
        // adShowTag makes each crossing fire once: showNextTopAd when passing below, onAdTopShow
        // when coming back.
        if (getScrollY() > (getTopAdHeight() == 0 ? mStrenchListview.getFirstItemHeight() : getTopAdHeight())) {
            if (adShowTag == false) {
                adShowTag = true;
                AdTopDataPool.getInstance(mContext).showNextTopAd();
            }
        } else {
            if (adShowTag == true) {
                adShowTag = false;
                AdTopDataPool.getInstance(mContext).onAdTopShow();
            }
        }
    }

    boolean adShowTag = false;

    boolean cancheckScroll = true;
    int pre;
    /**
     * Records scrollY and rechecks every 400 ms on the shared NContext handler. Only when the
     * position is unchanged and the finger is up does it show the parent's view and reopen
     * cancheckScroll; otherwise it polls again. Callers clear cancheckScroll first, which the
     * guard below needs.
     */
    private void checkScrollIsStop() {
        pre = getScrollY();
        if (!cancheckScroll) {
            NContext.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getScrollY() == pre&&touchUp) {
                        PiflowView flowView = (PiflowView) getParent();
                        if (flowView == null) {
                            LogTools.e(TAG, "checkScrollIsStop postDelayed, flowView = null");
                        } else {
                            flowView.showView();
                            cancheckScroll = true;
                            LogTools.showLog(TAG, "手指离开了    滑动已经停止！！");
                        }
                    } else {
                        checkScrollIsStop();
                    }
                }
            }, 400);
        }
    }

    long downTm;
    float downY;
    /**
     * Cleared on every ACTION_MOVE and set on ACTION_UP, so checkScrollIsStop waits for a lifted
     * finger.
     */
    boolean touchUp;
    boolean needDismisSettingBar;
    /**
     * Runs only when the parent allows it, and dismisses 300 ms later if needDismisSettingBar is
     * still set. Each ACTION_MOVE posts another delayed check.
     */
    private void dismissTopSettingBar() {
        if (((PiflowView) getParent()).canDisMissSettingView()) {
            LogTools.showLog(TAG, "----dismissTopSettingBar-----");
            NContext.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (needDismisSettingBar) {
                        PiflowView flowView = (PiflowView) getParent();
                        if (flowView != null) {
                            flowView.dissmissView();
                        }

                    }
                }
            }, 300);
        }


    }

    private boolean autoScrollRemoved;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // autoScroll is cancelled on the first touch-down only; later downs skip this
                // because the flag stays set.
                if (!autoScrollRemoved) {
                    removeCallbacks(autoScroll);
                    autoScrollRemoved = !autoScrollRemoved;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The list sees every event before the scroll view handles it.
        mStrenchListview.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                LogTools.showLog(TAG, "downY：" + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                dismissTopSettingBar();
                needDismisSettingBar = true;
                touchUp = false;
                break;
            case MotionEvent.ACTION_UP:
                touchUp = true;
                // On release, the list gets the final scroll position for checkFailBitmap.
                mStrenchListview.checkFailBitmap(getScrollY());
                downTm = 0;
                break;
            default:
                break;
        }


        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // At or above the top, with the header pulled less than half the tips view height, tips
        // are removed and a stop poll starts if none is running.
        if (getScrollY() <= 0 && headerHeight() < (((PiflowView) getParent()).getTopTipsViewHeight() * 0.5)) {
            LogTools.showLog(TAG, "静止并且到达顶部！！");
            if (cancheckScroll) {
                cancheckScroll = false;
                checkScrollIsStop();
            }
            ((PiflowView) getParent()).removeTopTipsView();
            ((PiflowView) getParent()).removeTopTipsView();
        }
        // The list receives the scroll position on every computeScroll pass.
        mStrenchListview.onScrolling(getScrollY());
        super.computeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        LogTools.showLog(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // Observers and the receiver are added here and removed in onDetachedFromWindow, so each
        // attach is paired with one detach.
        initEvent();
        registBroadcastReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogTools.showLog(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Exit time read by autoRefresh on the next local load; the page snapshot follows so a
        // recreated view can restore it.
        Tools.setInformain("auto", System.currentTimeMillis(), mContext);
        unRegistBroadcastReceiver();
        NContext.getInstance().getNotificationCenter().removeObserver("REFRESH_DATA", refreshObserver);
        NContext.getInstance().getNotificationCenter().removeObserver("REMOVE_USER_GUIDE_ENTRY", removeGuideObserver);
        saveDataConfigurationChanged();
    }

    /**
     * 释放所有图片内存
     */
    @Override
    public void removeAllViews() {
        LogTools.showLog("kim.roe", "退出释放所有资源~！！！");
        // Unlike a detach, which keeps oldDataList, this clears the items and then release drops
        // the static snapshot and both data pools.
        mStrenchListview.removeAllItemAndClear();
        super.removeAllViews();
        release();
        System.gc();
    }

    private void release() {
        if (oldDataList != null) {
            oldDataList.clear();
            oldDataList = null;
        }
        DataPool.newInstance().removeDataAll();
        AdTopDataPool.getInstance(mContext).release();
    }

    public PiflowInfoManager getPiflowInfoManager() {
        return piflowInfoManager;
    }

    /**
     * A weak reference keeps queued messages from holding the view alive; once the view is
     * collected, messages are ignored.
     */
    private static class UiHandler extends Handler {
        private WeakReference<PiScrollView> reference;

        public UiHandler(PiScrollView mScrollView) {
            this.reference = new WeakReference<>(mScrollView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() == null) return;
            LogTools.showLogB("handleMessage msg:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_NETWORK:
                    reference.get().loadNoNetwork();
                    break;
                case SHOW_MENU:
                    ViewParent viewParent = reference.get().getParent();
                    if (viewParent != null)
                        ((PiflowView) viewParent).showView();
                    // SHOW_MENU also jumps to the top after showing the parent's view.
                    reference.get().setScrollY(0);
                    break;
                case ERROR:
                    reference.get().loadError();
                    break;
                case LOAD:
                    reference.get().getDataFromHttp();
                    break;
                case CHANGE_MODE:
                    // changeThemeAndReset runs before currentTheme changes because it compares
                    // against the old value. Updating first would make the call do nothing.
                    if (reference.get().currentTheme == PiScrollView.THEME_WHITE) {
                        reference.get().changeThemeAndReset(PiScrollView.THEME_BLACK);
                        reference.get().currentTheme = PiScrollView.THEME_BLACK;
                    } else {
                        reference.get().changeThemeAndReset(PiScrollView.THEME_WHITE);
                        reference.get().currentTheme = PiScrollView.THEME_WHITE;
                    }
                    break;
                case LOAD_OK:
                    reference.get().stopLoadMore();
                    break;

            }
        }
    }

    public UiHandler getmUiHandler() {
        return mUiHandler;
    }

    /**
     * 切换皮肤
     *
     * @param theme
     */
    public void changeThemeAndReset(int theme) {
        LogTools.showLogB("changeThemeAndReset currentTheme:" + currentTheme + "  theme:" + theme);
        // Same theme does nothing. currentTheme itself is not changed here; the CHANGE_MODE case
        // sets it after the call.
        if (currentTheme != theme) {
            ((PiflowView) getParent()).removeTopTipsView();
            ((PiflowView) getParent()).changeTheme(theme);
            mStrenchListview.changeTheme(theme);
        }

    }

    private FlowNews stayData() {
        PiWindowView first = mStrenchListview.mWindowView.getFirst();
        DataPool.newInstance().removeNewsAll();
        if (first != null) {
            return first.mPiData.getFlowNews();
        }
        return null;
    }

    /**
     * Each page's FlowNews is copied into a new FlowNews holding its items, size, text and ctm, so
     * oldDataList keeps its own item lists. readedIndex is computed only while it is still 0,
     * summing page heights until one page contains scrollY.
     */
    public void saveDataConfigurationChanged() {
        LinkedList<PiWindowView> windowViewList = mStrenchListview.mWindowView;

        if (windowViewList.size() > 0) {
            if (oldDataList != null) {
                oldDataList.clear();
            } else {
                oldDataList = new ArrayList<FlowNews>();
            }

            int totalHeight = 0;
            for (int i = 0; i < windowViewList.size(); i++) {
                PiWindowView piWindowView = windowViewList.get(i);
                if (piWindowView != null) {
                    FlowNews flowNews = piWindowView.mPiData.getFlowNews();
                    FlowNews oldflowNews = new FlowNews();
                    oldflowNews.getNewsinfos().addAll(flowNews.getNewsinfos());
                    oldflowNews.setSize(flowNews.getSize());
                    oldflowNews.setOrignalJson(flowNews.toString());
                    oldflowNews.setCtm(flowNews.getCtm());
                    oldDataList.add(oldflowNews);
                    if (readedIndex == 0) {
                        if (piWindowView.isContainMe(getScrollY())) {
                            // With heights 800 and 600 and scrollY 1100, page 0 adds 800 and page
                            // 1 contains the position, giving 1 + 300 / 600 = 1.5. Once set, later
                            // pages leave totalHeight alone.
                            readedIndex = i + ((getScrollY() - totalHeight) * 1.0f / piWindowView.mPiData.getHeight());
                        } else {
                            totalHeight += piWindowView.mPiData.getHeight();
                        }
                    }
                }
            }
            LogTools.showLog("landscape", "saveDataConfigurationChanged");
        }

    }

    public void saveLastPage() throws IOException {
        // IOException from the list is passed on to the caller.
        mStrenchListview.saveLastPage();
    }

    public int getCurrentStyle() {
        return currentStyle;
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(int currentTheme) {
        this.currentTheme = currentTheme;
    }

    private void registBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(CHANGE_THEME);
        mFilter.addAction(CHANGE_CHOOSE_CHANNEL);
        mFilter.addAction(CHANGE_UI_WHEN_APPER);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This action is the agreement action name prefixed with a fixed string.
        mFilter.addAction("com.alnedex.hwread" + AGREE_CONTRACT);
        mFilter.addAction(LOCATION_SUCCESS);
        mFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        getContext().registerReceiver(mReceiver, mFilter);
    }

    private void unRegistBroadcastReceiver() {
        try {
            // The platform throws IllegalArgumentException when the receiver is not registered, so
            // it is caught and logged.
            getContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ex) {
            LogTools.e(TAG, "unregister IllegalArgumentException");
        }
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handled by its own if, outside the else-if chain that follows.
            if (CHANGE_THEME.equals(action)) {
                // A missing extra falls back to the current theme, which changeThemeAndReset
                // ignores.
                int theme = intent.getIntExtra(THEME, currentTheme);
                changeThemeAndReset(theme);
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NContext.getInstance().getNotificationCenter().postNotification(
                        "NETWORK_CHANGED", null);
                DeviceConfig.resetNetStatus(mContext);
                // netWorkChanged is called only when a network is available again; losing it only
                // resets the status.
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    netWorkChanged(true);
                }
            } else if (CHANGE_CHOOSE_CHANNEL.equals(action)) {
                // Posted so the jump happens after pending layout.
                post(new Runnable() {
                    @Override
                    public void run() {
                        fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else if (("com.alnedex.hwread" + AGREE_CONTRACT).equals(action)) {
                if (mStrenchListview != null) {
                }
            } else if (CHANGE_UI_WHEN_APPER.equals(action)) {
                LogTools.showLog("alex.doe", "草泥马草泥马");
                String id = intent.getStringExtra("id");
                boolean isApper = intent.getBooleanExtra("isApper", false);
                mStrenchListview.onApper(id, isApper);
            } else if (LOCATION_SUCCESS.equals(action)) {
                location = intent.getParcelableExtra("location");
                LogTools.showLog("location", "location success receiver:" + location.getPro());
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogTools.showLog("location", "ACTION_SCREEN_OFF");
                // Screen off stops LocationService.
                getContext().stopService(new Intent(getContext(), LocationService.class));
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                DeviceConfig.resetLanguage(getContext());
                LogTools.d(TAG, "receive LOCALE_CHANGED, current language = " + DeviceConfig.country);
            }

        }
    };

    /**
     * 添加顶部广告
     *
     * @param v
     */
    public void addTopAd(View v, int height, boolean shouldAd) {
        // Called from the AdTopDataPool addAd callback set up in init.
        setTopViewContent(v, height, shouldAd);
    }

    /**
     * 删除顶部广告
     */
    public void removeTopAd(boolean reset) {
        removeTopViewContent(reset);
    }

    public void updateCTM() {
        if (mStrenchListview != null) {
            // Also called by autoRefresh before it schedules the refresh scroll.
            mStrenchListview.updateWindowCTM();
        }
    }

    /**
     * 只保留最后一屏
     */
    public void keepLastScreen() {
        if (mStrenchListview != null) {
            mStrenchListview.removeAllKeepLast();
        }
    }

    public void hideFootView() {
        // mFooterView is inherited from XScrollView.
        mFooterView.hide();
    }

    public void showFootView() {
        mFooterView.show();

    }

    /**
     * 带动画地移除
     */
    public void finishWithAnim() {
        if (mStrenchListview != null) {
            mStrenchListview.removeWithAnim();
        }
    }

    /**
     * On REFRESH_DATA it jumps to the bottom. It is added in initEvent and removed on detach.
     */
    private Observer refreshObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            fullScroll(ScrollView.FOCUS_DOWN);
        }
    };

    private Observer removeGuideObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            ((PiflowView) getParent()).removeUserGuideView();
        }
    };

    // Also runs on each attach, since detach removes both observers; adding one twice keeps one.
    private void initEvent() {
        NContext.getInstance().getNotificationCenter().addObserver("REFRESH_DATA", refreshObserver);
        NContext.getInstance().getNotificationCenter().addObserver("REMOVE_USER_GUIDE_ENTRY", removeGuideObserver);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The pages and position are saved before super, so the view built for the new
        // configuration can replay them through startLoadData and the layout listener.
        saveDataConfigurationChanged();
        LogTools.showLog("landscape", "PiScrollView onConfigurationChanged data");
        super.onConfigurationChanged(newConfig);
    }
}
