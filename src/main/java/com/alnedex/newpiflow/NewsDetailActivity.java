/*
 * Hosts the article detail screen: a view pager of ArticlePage views built from a FlowNewsinfo
 * passed in the intent, with swipe-right-to-close handled by MoveController. onCreate calls
 * init(), which must run initMembers, initViews and initData in that order: the last needs the
 * pager, the image loader and the page map made by the first two. DetailPagerAdapter creates pages
 * and records them in detailViewsArray by position. The lifecycle callbacks, the page-change
 * listener and the network receiver all act on the pages in that map. The activity also writes the
 * system screen brightness and tidies shared caches and the app's activity list when it ends.
 */
package com.alnedex.newpiflow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.BaseFragmentActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.biz.UpdateDetailDurationBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.controller.MoveController;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.newpiflow.widget.articleDetail.ArticlePage;
import com.alnedex.newpiflow.widget.newsdetail.NewsDetailViewPager;
import com.alnedex.newpiflow.widget.newsdetail.NoNetViewBar;
import com.alnedex.newpiflow.widget.newsdetail.ToobarContainer;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.Tools;
import com.android.volley.RequestQueue;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 详情页
 */
@SuppressLint("InlinedApi")
public class NewsDetailActivity extends BaseFragmentActivity implements
        NewsDetailSettingBiz.OnPopLightSetListener {
    
    /**
     * Read through the "fontSize" preference in initData as the default, then passed through
     * DensityUtil.dip2px before it reaches the pages.
     */
    public static final int DEFAULT_FONTSIZE = 16;

    private final String TAG = "NewsDetailActivity";

    // 数据段标示 旨在显示哪些数据
    public static final int FROM_FLOW_MAIN = 0; // 来自流式列表
    public static final int FROM_COLLECTION = 1; // 来自收藏列表
    public static final int FROM_RECOMMEND = 2; // 来自推荐
	public static final int FROM_HUAWEI_EMOTIONCENTER = 100;

    public static final int FROM_ADTOP = 3; // 顶部广告
    public static final int FROM_NOTIFICATION = 4; // 来自启动页的通知栏消息

    /**
     * Pager position of the selected page. onPageSelected updates it, the network receiver reads
     * it, and instantiateItem passes it on to each new page.
     */
    private int currentItem;

    private LayoutInflater layoutInflater;

    private boolean debug = true;

    NewsDetailViewPager newsViewPager;

    /**
     * Holds only the pages the pager currently keeps alive: instantiateItem adds them and
     * destroyItem removes them. Every loop over the pages goes through this map.
     */
    SparseArray<ArticlePage> detailViewsArray;

    PiflowInfoManager infoManager;

    DetailPagerAdapter detailPagerAdapter;

    private CollectionDataPool mCollectionDataPool;

    private IWXAPI iwxapi;

    private RequestQueue requestQueue;

    private ImageLoader.ImageCache imageCache;

    private ImageLoader imageLoader;

    /**
     * Backing store for the ImageLoader cache. It has no size limit or eviction, so it keeps every
     * bitmap until onDestroy recycles and clears them.
     */
    private HashMap<String, Bitmap> cache;

    // 首次onResume时不刷新页面
    private boolean firstCreate = true;

    /**
     * Set in onCreate from the SDK level. initMembers uses it to decide whether defaultHeight
     * includes the status bar.
     */
    private boolean fullScreen;

    /**
     * Starts at -1 so the first connectivity broadcast after registering brings it to 0 and shows
     * no toast. The mobile-network toast appears only from the second broadcast on.
     */
    private int mBroadcastCount = -1;
    // 网络状态变化的广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mBroadcastCount++;

                // 判断网络连接状态
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    // 网络恢复后重新加载当前页
                    ArticlePage articlePage = detailViewsArray.get(currentItem);
                    if (articlePage != null)
                        articlePage.reLoadDetailData();

                    if (mBroadcastCount > 0) {
                        NetWorkUtil.netType type = NetWorkUtil.getAPNType(NewsDetailActivity.this);
                        // 移动网络时提示
                        if (type == NetWorkUtil.netType.CMNET || type == NetWorkUtil.netType.CMWAP) {
                            ToastTools.showToast(mContext, R.string.network_tips_mobile_network);
                        }
                    }
                }
            }
        }
    };

    MoveController moveController;

    private RelativeLayout containerLy;
    private ArrayList<FlowNewsinfo> flowNewsinfos;
    private FlowNewsinfo currentInfo;
    private int fontSize;
    private int fromWhere;

    private int defaultHeight;

    private NoNetViewBar mBottomNoNetHintView;

    private NewsDetailSettingBiz mNewsDetailSettingBiz;
    Context mContext;

    /**
     * @return the newsViewPager
     */
    public NewsDetailViewPager getNewsViewPager() {
        return newsViewPager;
    }
    
    public PiflowInfoManager getInfoManager() {
        return infoManager;
    }

    public NewsDetailSettingBiz getmNewsDetailSettingBiz() {
        return mNewsDetailSettingBiz;
    }

    /**
     * Only pages built afterwards by instantiateItem get the new size; pages already shown keep
     * theirs.
     */
    public void setFontSize(int textSize) {
        this.fontSize = textSize;
    }

    private void test() {
        if (debug) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectAll()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll().penaltyLog().penaltyDeath().build());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On KitKat and later the layout is treated as full screen, so defaultHeight uses the
        // whole device height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullScreen = true;
        }
        mContext = this;

        // The info manager is created and the screen size refreshed before super.onCreate runs.
        infoManager = new PiflowInfoManager(this);
        DeviceConfig.reinstallScreenSize(this);
        infoManager.onCreate(this);

        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
        
        LogTools.showLog(TAG, "-------newsdetail onCreate:" + savedInstanceState);

        // The window background is removed before the detail layout is set; the pager's own
        // background colour is set later in initViews.
        getWindow().getDecorView().setBackgroundDrawable(null);
        setContentView(R.layout.detail);

        regToWx();
        init();
        
        ((PiFlowAplication)getApplication()).addActToList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkInputSoft();
        CollectionDataPool.getInstance(this);
        // The first resume comes straight after onCreate has built the pages, so only later
        // resumes push the current theme to the pages.
        if (firstCreate) {
            firstCreate = false;
        } else {
            resumePage();
            LogTools.showLog("detail_onResume", "onResume");
        }
    }

    /**
     * Passes theme, which changeTheme may have altered while paused, to every live page.
     */
    private void resumePage() {
        int size = detailViewsArray.size();
        for (int i = 0; i < size; i++) {
            ArticlePage articlePage = detailViewsArray.valueAt(i);
            articlePage.onResume(theme);
            LogTools.showLog("detail_onResume", "articlePage onResume");

        }
    }

    private void destoryPage() {
        int size = detailViewsArray.size();
        for (int i = 0; i < size; i++) {
            ArticlePage articlePage = detailViewsArray.valueAt(i);
            articlePage.onDestroy();
        }
    }

    public void addNoNetView() {
        // Built once until removeNoNetView and pinned to the bottom of the container. A click opens
        // the system settings screen.
        if (mBottomNoNetHintView == null) {
            mBottomNoNetHintView = new NoNetViewBar(mContext);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerLy.addView(mBottomNoNetHintView, params);
            mBottomNoNetHintView.setVisibility(View.VISIBLE);
            mBottomNoNetHintView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void removeNoNetView() {
        // Clearing the field lets a later addNoNetView build and attach a fresh bar.
        if (mBottomNoNetHintView != null) {
            containerLy.removeView(mBottomNoNetHintView);
            mBottomNoNetHintView = null;
        }
    }

    @Override
    protected void onPause() {
        // Pauses every live page before the reading duration is recorded and before super.onPause.
        int size = detailViewsArray.size();
        for (int i = 0; i < size; i++) {
            ArticlePage articlePage = detailViewsArray.valueAt(i);
            articlePage.onPause();
        }
        
        UpdateDetailDurationBiz.getInstance().update(this);
        
        LogTools.showLog("Duration", "onPause ");
        
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkInputSoft() {
        // Posting to the shared handler applies the hidden-keyboard mode after the current message
        // is handled, rather than in the middle of onResume.
        NContext.getInstance().getHandler().post(new Runnable() {
            @SuppressLint("InlinedApi")
            @Override
            public void run() {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogTools.showLog("wf", "-------newsdetail onSaveInstanceState:"
                + outState);
        // Marks the saved state so a recreated instance can tell that it was restored.
        outState.putBoolean("save", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the share API object for this app and registers it; the result is only logged and
     * registration failure does not stop the screen.
     */
    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true); // 第二个参数是指你应用在微信开放平台上的AppID
        boolean succ = iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
        LogTools.showLog("wf", "注册微信平台是否成功:" + succ);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        infoManager.onWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void init() {
        initMembers();
        initViews();
        initData();
    }

    /**
     * Builds one Volley queue and an ImageLoader whose cache is the plain cache map. Both are
     * handed to every ArticlePage through changebyInfo, and onDestroy stops the queue.
     */
    private void initImageLoader() {
        cache = new HashMap<String, Bitmap>(1);
        requestQueue = Volley.newRequestQueue(mContext);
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
    }

    @Override
    protected void initMembers() {
        // 注册广播
        registBroadcastReceiver();

        SkinBiz.getInstance(getApplicationContext());


        layoutInflater = getLayoutInflater();

        detailViewsArray = new SparseArray<ArticlePage>(3);

        initImageLoader();

        mCollectionDataPool = CollectionDataPool.getInstance(this);

        mNewsDetailSettingBiz = new NewsDetailSettingBiz(mContext);
        // -1 means the intent carried no theme: the stored "theme" value is used, falling back to
        // PiflowView.currentTheme. An explicit theme, for example 2, is used and also saved as the
        // new stored value.
        theme = getIntent().getIntExtra("theme", -1);
        if (theme == -1) {
            theme = Tools.getInformain("theme", PiflowView.currentTheme, mContext);
        }else {
            Tools.setInformain("theme", theme, mContext);
        }
        
        // Without full screen the status bar is subtracted. For example, a device height of 1920
        // with a 75-pixel status bar gives 1845.
        if (fullScreen) {
            defaultHeight = DeviceConfig.getDeviceHeight();
        } else {
            defaultHeight = DeviceConfig.getDeviceHeight() - getStatusHeight();
        }

        LogTools.showLog("abc", "initMembers 初始化theme:" + theme + " defaultHeight:"+defaultHeight);

    }

    @Override
    protected void initViews() {

        containerLy = (RelativeLayout) findViewById(R.id.detail_main_container);

        newsViewPager = (NewsDetailViewPager) findViewById(R.id.newsDetailViewPager);
        // Leaves a 10-pixel gap between pages, filled with the margin drawable.
        newsViewPager.setPageMargin(10);
        newsViewPager
                .setPageMarginDrawable(R.drawable.detail_viewpager_margin_background);
        newsViewPager.setBackgroundColor(SkinBiz.getInstance(getApplicationContext()).detail_background_day);

    }

    @Override
    protected void initData() {
        // The stored size is taken in dp, with DEFAULT_FONTSIZE when none is saved, and converted
        // to pixels. That pixel value is what pages receive.
        fontSize = DensityUtil.dip2px(this, Tools.getInformain("fontSize", DEFAULT_FONTSIZE, mContext));

        Intent intent = getIntent();

        fromWhere = intent.getIntExtra("from_where", FROM_FLOW_MAIN);
        int currnetPage = -1;

        int size = 1;
        flowNewsinfos = new ArrayList<FlowNewsinfo>(3);
        // Without a currentInfo extra there is nothing to show, so the activity finishes before
        // the adapter is set.
        currentInfo = intent.getParcelableExtra("currentInfo");
        if (currentInfo == null) {
            finish();
            return;
        }

        // The "apper" flag adds or removes this article's id in PiScrollView's set.
        boolean apper = intent.getBooleanExtra("apper",false);
        if(apper){
        	PiScrollView.addApper(currentInfo.getId());
        }else{
        	PiScrollView.delApper(currentInfo.getId());
        }
        LogTools.showLog("wf", "----newsdetail initData currentInfo:" + currentInfo
                + " fontSize:" + fontSize);
        LogTools.showLog("wf", "newsdetail initData currentInfo:" + currentInfo.getTitle() + " id:" + currentInfo.getId());

        // Each branch leaves size at 1: the list cases hold only currentInfo, and other sources
        // keep one page. A from_where value not listed keeps the initial 1.
        switch (fromWhere) {
        case FROM_FLOW_MAIN:
            flowNewsinfos.add(currentInfo);
            size = flowNewsinfos.size();
            break;
        case FROM_COLLECTION:
            flowNewsinfos.add(currentInfo);

            size = flowNewsinfos.size();
            break;
        case FROM_RECOMMEND:
        case FROM_NOTIFICATION:
        case FROM_ADTOP:
            size = 1;
            break;
        }

        LogTools.showLog("wf", "newsdetail initData currnetPage:" + currnetPage);

        detailPagerAdapter = new DetailPagerAdapter(size);

        newsViewPager.setOnPageChangeListener(new NewsDetailViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogTools.showLog(TAG, "-------OnPageChangeListener onPageSelected---------");
                currentItem = position;
                int size = detailViewsArray.size();
                for (int i = 0; i < size; i++) {
                    ArticlePage articlePage = detailViewsArray.valueAt(i);
                    articlePage.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                ArticlePage currentP = detailViewsArray.get(position);
                if (currentP != null)
                    currentP.moveHeadImage(positionOffset);

                ArticlePage nextP = detailViewsArray.get(position + 1);
                if (nextP != null)
                    nextP.moveHeadImage((-1) + positionOffset);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogTools.showLog(TAG, "-------OnPageChangeListener onPageScrollStateChanged state:" + state);
                int size = detailViewsArray.size();
                for (int i = 0; i < size; i++) {
                    ArticlePage articlePage = detailViewsArray.valueAt(i);
                    articlePage.onPageScrollStateChanged(state);
                }
            }
        });
        newsViewPager.setAdapter(detailPagerAdapter);
        // currnetPage is not changed from -1 above, so the pager opens at position 0.
        if (currnetPage != -1) {
            newsViewPager.setCurrentItem(currnetPage);
        }
        // Built with the device width, which MoveController uses for the right-swipe check in
        // dispatchTouchEvent.
        moveController = new MoveController(DeviceConfig.getDeviceWidth());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 向右滑动时由moveController处理并关闭页面，否则正常分发触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (moveController.MoveToRightAndFinish(newsViewPager, this, ev)) {
            return true;
        } else {
            // An exception thrown while dispatching is dropped and the event is reported as not
            // handled.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy. The receiver is unregistered first so no broadcast reaches
        // pages that are being released.
        super.onDestroy();


        unregisterReceiver(mReceiver);
        // 释放详情页
        removeDetailLyout();

        // 清空图片加载的imagecache
        Bitmap value;
        // Bitmaps already recycled, or null entries, are skipped before the map is emptied.
        Set<String> keySet = cache.keySet();
        for (String key : keySet) {
            value = cache.get(key);
            LogTools.showLog(TAG, "-------onDestroy Bitmap:" + value);
            if (value != null && !value.isRecycled()) {
                value.recycle();
            }
        }
        cache.clear();
        mNewsDetailSettingBiz.release();
        newsViewPager.removeAllViews();
        flowNewsinfos.clear();

        // ToobarContainer.mDrawable is static. Clearing its callback and the field stops it
        // holding on to views from this activity after it is destroyed.
        if (ToobarContainer.mDrawable != null) {
            ToobarContainer.mDrawable.setCallback(null);
            ToobarContainer.mDrawable = null;
        }

        requestQueue.stop();
        infoManager.onDestroy();
    }

    /**
     * Releases every live page but leaves the entries in detailViewsArray.
     */
    private void removeDetailLyout() {
        int size = detailViewsArray.size();
        for (int i = 0; i < size; i++) {
            ArticlePage articlePage = detailViewsArray.valueAt(i);
            articlePage.release();
        }
    }

    enum AppState {
        NOT_DOWNLOADED, HAS_INSTALL, FINISH_DOWNLOAD
    }

    /**
     * Forwards the background to every live page; pages created later do not get it from here.
     */
    public void setStyleSkin(int background) {
        for (int i = 0; i < detailViewsArray.size(); i++) {
            detailViewsArray.valueAt(i).setStyleSkin(background);
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy. initMembers calls it, so it runs once for each
     * onCreate.
     */
    private void registBroadcastReceiver() {

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络变化
        registerReceiver(mReceiver, mFilter);

    }

    /**
     * -1 until initMembers resolves it from the intent or the stored preference.
     */
    private int theme = -1;

    @Override
    public void setLight(int number) {
        int brightness = number + 30;
        lightController(brightness);
    }

    /**
     * 调节屏幕亮度
     * 
     * @param brightness
     */
    @SuppressLint("Wakelock")
    private void lightController(int brightness) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        int mBrightnessValue = Settings.System.getInt(
                getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams mLayoutParams = getWindow()
                .getAttributes();
        mLayoutParams.screenBrightness = mBrightnessValue / 255f;
        getWindow().setAttributes(mLayoutParams);
    }

    /**
     * 读取系统屏幕亮度，减去30后保存为app亮度初始值
     */
    protected void getSystemLight() {
        int normalBrightnessSet = -1;

        ContentResolver cResolver = getContentResolver();

        try {
            normalBrightnessSet = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }

        LogTools.showLog("hzj", "系统屏幕亮度：" + normalBrightnessSet);

        if (normalBrightnessSet != -1) {
            normalBrightnessSet = normalBrightnessSet - 30;
            Tools.setInformain("lightSet", normalBrightnessSet, this);

        }
    }

    /**
     * 获取状态栏高度
     * 
     * @return
     */
    public int getStatusHeight() {
        int statusBarHeight = 0;
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        /**
         * fix the zero pixels height status bar problem
         */

        if (0 == statusBarHeight) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                int top = Integer.parseInt(c.getField("status_bar_height")
                        .get(o).toString());
                statusBarHeight = this.getResources().getDimensionPixelSize(top);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    @Override
    public void finish() {
        LogTools.showLog(TAG, "------------NewsDetailActivity finish--------");
        // The transition override has to follow super.finish to apply to this exit. The collection
        // pool then syncs its deletions and saves, and the activity leaves the application list.
        super.finish();
        overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);

        CollectionDataPool.getInstance(mContext).delOfNet(this);
        CollectionDataPool.getInstance(mContext).saveCollectionInfoOfNet(this);
        LogTools.showLog(TAG, "------------NewsDetailActivity finish2222--------");
        ((PiFlowAplication) getApplication()).removeAct(this);
    }

    /**
     * Same as setFontSize: affects only pages instantiated afterwards.
     */
    public void changeTextSize(int size) {
        fontSize = size;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here and returns without calling super.onKeyDown; other keys
        // get the default handling.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) { 
            LogTools.showLog(TAG, "------------NewsDetailActivity onKeyDown--------");
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stored only. Pages receive it on the next resumePage, when the activity resumes after being
     * paused.
     */
    public void changeTheme(int theme) {
        this.theme = theme;
    }

    /**
     * Page count is fixed at construction. Each page is a new ArticlePage, registered in
     * detailViewsArray so the activity can reach it.
     */
    class DetailPagerAdapter extends PagerAdapter {

        private int size;

        /**
         * Leaves size at 0, which gives an empty pager until setSize is called.
         */
        public DetailPagerAdapter() {
            super();
        }

        /**
         * @param size
         */
        public DetailPagerAdapter(int size) {
            super();
            this.size = size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ArticlePage articlePage = new ArticlePage(mContext);
            detailViewsArray.put(position, articlePage);

            FlowNewsinfo newsinfo;

            boolean isClick = false;

            switch (fromWhere) {
            case FROM_FLOW_MAIN:
                newsinfo = flowNewsinfos.get(position);
                if (currentInfo.getId().equals(newsinfo.getId())) {
                    isClick = true;
                }
                break;
            case FROM_COLLECTION:
                newsinfo = flowNewsinfos.get(position);
                if (currentInfo.getId().equals(newsinfo.getId())) {
                    isClick = true;
                }

                break;
            case FROM_RECOMMEND:
                newsinfo = currentInfo;
                break;
            case FROM_NOTIFICATION:
                newsinfo = currentInfo;
                break;
            case FROM_ADTOP:
                newsinfo = currentInfo;
                break;
            default:
                newsinfo = currentInfo;
                break;
            }
            switch (newsinfo.getType()) {
            case 0:
            case 4:
            case 5:
                articlePage
                        .changebyInfo(imageLoader, cache, infoManager, position, currentItem, newsinfo,
                                fromWhere, fontSize);
                articlePage.isClickPage(isClick);
                break;
            }

            container.addView(articlePage);

            return articlePage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ArticlePage articlePage = detailViewsArray.get(position);
            articlePage.release();
            detailViewsArray.remove(position);
            container.removeView((View) object);
        }

        public void onStop() {

        }

        @Override
        public int getCount() {
            return size;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages.
            return POSITION_NONE;
        }

        /**
         * @param size
         *            the size to set
         */
        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
