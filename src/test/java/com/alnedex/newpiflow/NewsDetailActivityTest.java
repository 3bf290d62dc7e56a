/*
 * Opens NewsDetailActivity the way each of its starters builds the intent, then checks what it
 * shows and what it sends to the test server. Before each test, a first page of 30 items is
 * fetched for user 7 through PiflowInfoManager, and items looked up by id in it supply both the
 * intents and the expected titles. open runs the activity to resumed, shown waits for the article
 * to fade in, settle advances the main looper, and started and report read back the next started
 * activity and the recorded request bodies. Later steps often rely on earlier ones, such as a
 * stopped server or a created file.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.widget.aligendText.AlignedTextView;
import com.alnedex.newpiflow.widget.newsdetail.DetailBottomAd;
import com.alnedex.newpiflow.widget.newsdetail.DetailLayout;
import com.alnedex.newpiflow.widget.newsdetail.NoNetViewBar;
import com.alnedex.newpiflow.widget.newsdetail.WFNewsImageView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.StringTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The detail screen as its starters open it (feed card, favourites, recommend, top ad, notification),
 * against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest extends ServerTestBase {

    /**
     * Fetched again before every test, so a test may change an item, as the pull-up test renames
     * 1003.
     */
    private List<FlowNewsinfo> feed;

    @Before
    public void feed() throws Exception {
        // The uid is set and the details map cleared first, so no article is held in memory from
        // an earlier test.
        MustParam.newInstance(context).setUid("7");
        DataPool.newInstance().getDetailsMap().clear();
        Answer<FlowNews> page = new Answer<FlowNews>();
        // Asks for 30 items of page 1; await(page) waits for the callback's value.
        new PiflowInfoManager(context).getFlows(page, 30, 1);
        feed = await(page).value.getNewsinfos();
    }

    private FlowNewsinfo item(String id) {
        for (FlowNewsinfo info : feed) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        // An unknown id fails the test at once, with the id as the message.
        throw new AssertionError(id);
    }

    /** As PiWindowView starts it for a tapped card. */
    private Intent cardTap(String id) {
        FlowNewsinfo info = item(id);
        // The whole feed goes along as flowNews with the tapped item, and no from_where extra is
        // set.
        return new Intent(context, NewsDetailActivity.class).putExtra("id", id).putExtra("title", info.getTitle())
                .putExtra("time", info.getTime()).putExtra("src", info.getSrc()).putExtra("theme", 0)
                .putExtra("currentInfo", info).putParcelableArrayListExtra("flowNews", new ArrayList<FlowNewsinfo>(feed))
                .putExtra("apper", false);
    }

    /** As CollectionActivity (1), TopAdFrameLayout (3) and NotificationBiz (4) start it. */
    private Intent from(int fromWhere, FlowNewsinfo info) {
        // Only the source and the item are sent, with no title, time or feed list, so the activity
        // has to fetch the rest itself.
        return new Intent(context, NewsDetailActivity.class).putExtra("from_where", fromWhere).putExtra("currentInfo", info);
    }

    /** Runs the main looper, and its clock, until the condition holds. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Unlike MainActivityTest.settle, no frame is drawn here; only the looper clock moves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ActivityController<NewsDetailActivity> open(Intent intent) {
        // setup() runs the activity to resumed and visible, so the views are attached before the
        // test reads them.
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
    }

    /** Waits until the article's content has faded in. */
    private DetailLayout shown(NewsDetailActivity activity) throws Exception {
        DetailLayout page = (DetailLayout) activity.findViewById(R.id.detail_detailLy);
        View content = page.findViewById(R.id.layout);
        // An alpha of exactly 1 means the fade has finished rather than just started, and isShown
        // also requires every parent to be visible.
        settle(() -> content.isShown() && content.getAlpha() == 1f);
        return page;
    }

    private static <T extends View> List<T> children(View group, int id, Class<T> type) {
        // Only the direct children of the view with that id are scanned and filtered by class, in
        // layout order; nested views are skipped.
        ViewGroup parent = (ViewGroup) group.findViewById(id);
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                found.add(type.cast(parent.getChildAt(i)));
            }
        }
        return found;
    }

    private JSONObject report(String endpoint, int nth) throws Exception {
        // The info parameter is a JSON array, and its first entry describes the click, ad or
        // duration being reported.
        return new JSONArray(post(endpoint, nth).get("info")).getJSONObject(0);
    }

    private static Intent started(NewsDetailActivity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls yield starts
        // in order, or null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because MotionEvent.obtain takes it from a pool.
        event.recycle();
    }

    @Test
    public void cardTapShowsTheNativeArticleAndReportsTheRead() throws Exception {
        // The native article for 1001 has four text paragraphs and two inline images; the test
        // waits until the second inline image and the head image have loaded.
        DetailLayout page = shown(open(cardTap("1001")).get());

        assertEquals(item("1001").getTitle(), ((TextView) page.findViewById(R.id.detail_title)).getText().toString());
        // The byline is the source name, a space and the formatted time.
        assertEquals("晨光日报 " + StringTools.formatTime(item("1001").getTm()),
                ((TextView) page.findViewById(R.id.detail_triangle_view)).getText().toString());
        List<AlignedTextView> texts = children(page, R.id.detail_content_ly, AlignedTextView.class);
        assertEquals(4, texts.size());
        assertEquals("今天上午，城市地铁新线正式开通运营。", texts.get(0).getText());
        assertTrue(texts.get(3).isShown());
        List<WFNewsImageView> images = children(page, R.id.detail_content_ly, WFNewsImageView.class);
        assertEquals(2, images.size());
        settle(() -> images.get(1).isLoadSucess() && page.getmIv().isLoadSucess());
        assertTrue(page.findViewById(R.id.detail_original_tv).isShown());
        // Three recommends are shown below the article.
        assertEquals(3, children(page, R.id.recommend_content_ly, View.class).size());
        // A card tap reports the read with src 0 and requests the detail with an empty from.
        JSONObject read = report("update_click", 0);
        assertEquals("1001", read.getString("id"));
        assertEquals(0, read.getInt("src"));
        assertEquals("", post("obtain_newsdetail", 0).get("from"));
    }

    @Test
    public void webArticleLoadsInTheWebViewReloadsAndOpensTappedLinks() throws Exception {
        NewsDetailActivity activity = open(cardTap("1012")).get();
        WebView web = (WebView) activity.findViewById(R.id.detail_webview);
        // Item 1012 is a web article: the WebView loads the server's page URL, and the action bar
        // is shown at once.
        String url = server.base() + "page?id=1012";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.detail_action_bar).isShown());
        // onPageFinished is called by hand because the shadow WebView loads nothing; once it is
        // called, the page fades in with the native header hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        DetailLayout page = shown(activity);
        assertTrue(web.isShown());
        assertFalse(page.findViewById(R.id.top).isShown());
        assertEquals("1012", report("update_click", 0).getString("id"));

        // Loading another URL first shows that the reset button reloads the article's URL and
        // clears the history.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.reset).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());

        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The link follows a touch on the WebView, as a tapped link would, and it opens in
        // WebActivity with the URL as web_url.
        touch(web, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.base() + "page?id=1013");
        Intent link = started(activity);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.base() + "page?id=1013", link.getStringExtra("web_url"));
    }

    @Test
    public void noNetworkThenTheNetworkBroadcastLoadsAndAFailedLoadRetriesOnPullUp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network, the article started from a notification (from 4) requests
        // nothing and shows the no-network background and bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsDetailActivity activity = open(from(4, item("1002"))).get();
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.detail_scrollview);
        int noNet = context.getColor(R.color.detail_main_background_2);
        settle(() -> scroll.getBackground() instanceof ColorDrawable && ((ColorDrawable) scroll.getBackground()).getColor() == noNet);
        assertFalse(activity.findViewById(R.id.detail_bottom_load_hint_2).isShown());
        assertTrue(server.posts("obtain_newsdetail").isEmpty());
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.detail_main_container);
        // The NoNetViewBar is the container's last child, and tapping it opens the system
        // settings.
        View bar = container.getChildAt(container.getChildCount() - 1);
        assertTrue(bar instanceof NoNetViewBar && bar.isShown());
        bar.performClick();
        assertEquals(Settings.ACTION_SETTINGS, started(activity).getAction());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Restoring the network alone does not trigger a load; after the connectivity broadcast,
        // the activity removes the bar, requests 1002 and shows the article.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shown(activity);
        assertFalse(container.getChildAt(container.getChildCount() - 1) instanceof NoNetViewBar);
        assertEquals("1002", post("obtain_newsdetail", 0).get("id"));

        // Renaming 1003 to 1099 sends a detail request for an id the server has no article for, so
        // loading fails with the try-again hint.
        FlowNewsinfo withdrawn = item("1003");
        withdrawn.setId("1099");
        activity = open(from(4, withdrawn)).get();
        TextView hint = (TextView) activity.findViewById(R.id.bottom_load_hint_text);
        settle(() -> hint.isShown() && hint.getText().toString().equals(context.getString(R.string.load_data_faild_try_again)));
        View pulled = activity.findViewById(R.id.detail_scrollview);
        ((ScrollView) pulled).scrollTo(0, 100000);
        // At the bottom, a 300 px upward drag pulls up, which shows the loading text and sends a
        // third obtain_newsdetail request, again for 1099.
        touch(pulled, MotionEvent.ACTION_DOWN, 100, 400);
        touch(pulled, MotionEvent.ACTION_MOVE, 100, 300);
        touch(pulled, MotionEvent.ACTION_MOVE, 100, 100);
        touch(pulled, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(context.getString(R.string.foot_loding_more), hint.getText().toString());
        assertEquals("1099", post("obtain_newsdetail", 2).get("id"));
    }

    @Test
    public void scrolledToTheBottomTheHotCommentsShowOrTheNoCommentView() throws Exception {
        // From 3 is the top ad's start; scrolling to the bottom makes the hot comments load.
        NewsDetailActivity activity = open(from(3, item("1001"))).get();
        DetailLayout page = bottom(activity);
        settle(() -> page.findViewById(R.id.hotcontent_layout_three) != null
                && page.findViewById(R.id.hotcontent_layout_three).isShown());
        assertEquals("1001", post("obtain_comment_hot", 0).get("id"));
        page.findViewById(R.id.all_comm_btn).performClick();
        Intent all = started(activity);
        assertEquals("com_alnedex_hwread_morecomment_start", all.getAction());
        // The all-comments button starts the more-comments action with the article's comment
        // count, 12 here.
        assertEquals(12, all.getIntExtra("comm", 0));

        // offline, the feed opens the article from memory and the hot comments cannot come
        server.stop();
        // After the server is stopped, the card tap still shows 1001 from memory, since it was
        // loaded earlier in this test. Only the comment request fails, and the no-comment view
        // appears where the hot comments would be.
        DetailLayout offline = bottom(open(cardTap("1001")).get());
        settle(() -> offline.findViewById(R.id.comment_no_comm_layout) != null);
        assertTrue(offline.findViewById(R.id.comment_no_comm_tv).isShown());
        assertEquals(null, offline.findViewById(R.id.hot_comment_view));
    }

    private DetailLayout bottom(NewsDetailActivity activity) throws Exception {
        DetailLayout page = shown(activity);
        ((ScrollView) activity.findViewById(R.id.detail_scrollview)).scrollTo(0, 100000);
        return page;
    }

    @Test
    public void tappedImageOpensThePhotoViewer() throws Exception {
        // From 1 is the favourites start; iv2, the second image, is tapped with a down and an up
        // one pixel apart, which still counts as a tap.
        NewsDetailActivity activity = open(from(1, item("1006"))).get();
        DetailLayout page = shown(activity);
        WFNewsImageView second = (WFNewsImageView) page.findViewById(R.id.iv2);
        settle(second::isLoadSucess);
        touch(second, MotionEvent.ACTION_DOWN, 5, 5);
        touch(second, MotionEvent.ACTION_UP, 6, 6);
        Intent photos = started(activity);
        assertEquals(PhotoShowActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("1006", photos.getStringExtra("id"));
        // The viewer receives the article id, index 1 for the second image and all three image
        // URLs; the read from favourites is reported with src 3.
        assertEquals(1, photos.getIntExtra("index", -1));
        assertEquals(3, photos.getStringArrayListExtra("imgUrls").size());
        assertEquals(3, report("update_click", 0).getInt("src"));
    }

    @Test
    public void toolbarCommentsSharesAndSetsFontSizeAndTheme() throws Exception {
        // Item 1007 has commenting closed, so the comment button only shows a toast.
        NewsDetailActivity closed = open(cardTap("1007")).get();
        shown(closed);
        closed.findViewById(R.id.detail_comment_tv).performClick();
        assertEquals(context.getString(R.string.comm_enable_commenting), ShadowToast.getTextOfLatestToast());

        NewsDetailActivity activity = open(cardTap("1001")).get();
        DetailLayout page = shown(activity);
        activity.findViewById(R.id.detail_comment_tv).performClick();
        // On 1001, the comment button opens a dialog; submitting posts its text, and the count
        // then reads 13.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText("坐过了，很快");
        dialog.findViewById(R.id.comment_dialog_submit).performClick();
        assertEquals("坐过了，很快", post("update_comment", 0).get("content"));
        TextView count = (TextView) activity.findViewById(R.id.detail_favor_tv);
        settle(() -> count.getText().toString().equals("13"));

        activity.findViewById(R.id.detail_favor_tv_layout).performClick();
        Intent all = started(activity);
        assertEquals("com_alnedex_hwread_morecomment_start", all.getAction());
        assertEquals("1001", all.getStringExtra("id"));
        assertEquals(13, all.getIntExtra("comm", 0));

        // A target for a plain-text ACTION_SEND is registered so the share intent has a match; the
        // share then goes through a chooser.
        ResolveInfo mms = new ResolveInfo();
        mms.activityInfo = new ActivityInfo();
        mms.activityInfo.packageName = "com.android.mms";
        mms.activityInfo.name = "com.android.mms.ui.ComposeMessageActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mms);
        activity.findViewById(R.id.detail_share_tv).performClick();
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, the article URL with share=1, a space and the
        // share string.
        assertEquals(item("1001").getTitle() + " " + server.base() + "page?id=1001&share=1 " + context.getString(R.string.share),
                share.getStringExtra(Intent.EXTRA_TEXT));

        AlignedTextView text = children(page, R.id.detail_content_ly, AlignedTextView.class).get(0);
        // The bigger size is checked on the paint of the first paragraph's first drawn text,
        // expecting 20 dp. A choice of 0 then taps the day and night row by itself.
        setting(activity, R.id.detail_set_text_size, R.id.menu_textsize_biger);
        assertEquals(DensityUtil.dip2px(context, 20), drawn(text).getTextSize(), 0.5f);
        setting(activity, R.id.detail_set_day_night, 0);
        assertEquals(context.getColor(R.color.detail_background_night), ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(context.getColor(R.color.detail_content_color_night), drawn(text).getColor());
    }

    @Test
    public void rotatedOrTurnedToNightBeforeTheArticleShowsItShowsStyled() throws Exception {
        NewsDetailActivity activity = open(cardTap("1001")).get();
        // A configuration change and the night skin are both applied before the article has shown,
        // yet once it fades in, the page and the toolbar still carry the night colours.
        activity.getWindow().getDecorView().dispatchConfigurationChanged(context.getResources().getConfiguration());
        activity.setStyleSkin(1);
        DetailLayout page = shown(activity);
        assertEquals(context.getColor(R.color.detail_background_night), ((ColorDrawable) page.getBackground()).getColor());
        View bar = ((View) page.getParent().getParent()).findViewById(R.id.detail_toolbarContainer_main_group);
        assertEquals(0xff373737, ((ColorDrawable) bar.getBackground()).getColor());
    }

    /** Taps the toolbar's settings, then the row, then (in the popup that row opens) the choice. */
    private void setting(NewsDetailActivity activity, int row, int choice) throws Exception {
        Thread.sleep(600);
        activity.findViewById(R.id.detail_setting_tv).performClick();
        shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        // A choice of 0 means the row acts by itself and no second popup is tapped.
        if (choice != 0) {
            shadowOf((Application) context).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        }
    }

    private static Paint drawn(AlignedTextView text) {
        // A 10 by 10 canvas is enough because only the recorded draw calls are read, not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        text.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).paint;
    }

    @Test
    public void bottomAdsActAndReportTheirClicks() throws Exception {
        // Item 1002's bottom ad dials its number and reports action 4 with adid 9004.
        DetailLayout phone = shown(open(cardTap("1002")).get());
        ad(phone).performClick();
        Intent dial = started((NewsDetailActivity) phone.getContext());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        assertAd(0, "9004", 4);

        // Item 1006's ad, opened from favourites, opens its link in WebActivity and reports action
        // 5.
        DetailLayout link = shown(open(from(1, item("1006"))).get());
        ad(link).performClick();
        assertEquals(server.base() + "page?id=1013", started((NewsDetailActivity) link.getContext()).getStringExtra("web_url"));
        assertAd(1, "9006", 5);

        DetailLayout banner = shown(open(cardTap("1001")).get());
        // The banner ad on 1001 opens WebActivity with its adid and the ad-update flag set.
        banner.findViewById(R.id.iv_detail_advertisement).performClick();
        Intent web = started((NewsDetailActivity) banner.getContext());
        assertEquals(server.base() + "page?id=1012", web.getStringExtra("web_url"));
        assertEquals("9007", web.getStringExtra("adid"));
        assertTrue(web.getBooleanExtra("KEY_ISADUPDATE", false));

        ActivityController<NewsDetailActivity> controller = open(cardTap("1005"));
        DetailLayout app = shown(controller.get());
        TextView state = (TextView) app.findViewById(R.id.detail_bottom_ad_type);
        assertEquals(context.getString(R.string.detail_bottom_ad_icon_text_download_app), state.getText().toString());
        // An app ad whose file is not yet downloaded starts DownloadService with the APK URL and
        // reports action 1.
        ad(app).performClick();
        Intent download = shadowOf((Application) context).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(server.base() + "apk?name=reader.apk", download.getStringExtra("hardAdUrl"));
        assertAd(2, "9005", 1);

        // The downloaded file is looked for in appCache under the name apk?name=reader.apk, taken
        // from the URL, so creating it there makes the ad offer install.
        File apk = new File(BitmapCommonUtils.getDiskCacheDir(context, "appCache/") + "apk?name=reader.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // The label is refreshed on resume, so pausing and resuming makes the ad check the file
        // again.
        controller.pause().resume();
        assertEquals(context.getString(R.string.detail_bottom_ad_icon_text_install_app), state.getText().toString());
        ad(app).performClick();
        // Install starts an activity by the package-archive MIME type and reports action 2.
        assertEquals("application/vnd.android.package-archive", started(controller.get()).getType());
        assertAd(3, "9005", 2);

        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.versionCode = 12;
        // Once a package with that name is installed, resuming turns the ad to open and reports
        // action 7 with no adid; a tap then launches the package's main activity and reports
        // action 3.
        shadowOf(context.getPackageManager()).installPackage(reader);
        controller.pause().resume();
        assertEquals(context.getString(R.string.detail_bottom_ad_icon_text_open_app), state.getText().toString());
        assertAd(4, null, 7);
        ad(app).performClick();
        assertEquals(new ComponentName("com.example.reader", "com.example.reader.MainActivity"),
                started(controller.get()).getComponent());
        assertAd(5, "9005", 3);
    }

    private static DetailBottomAd ad(DetailLayout page) {
        return (DetailBottomAd) ((ViewGroup) page.findViewById(R.id.detail_bottom_ad_layout)).getChildAt(0);
    }

    /**
     * Every ad report carries page 2, and a null adid expects the field to be empty or missing,
     * since optString returns an empty string for a missing key.
     */
    private void assertAd(int nth, String adid, int action) throws Exception {
        JSONObject ad = report("update_ad", nth);
        assertEquals(adid == null ? "" : adid, ad.optString("adid"));
        assertEquals(2, ad.getInt("page"));
        assertEquals(action, ad.getInt("action"));
    }

    @Test
    public void recommendsOpenTheirArticleOrLink() throws Exception {
        NewsDetailActivity activity = open(cardTap("1001")).get();
        DetailLayout page = shown(activity);
        // The first recommend on 1001 starts the detail with from_where 2; opening that intent
        // requests 1002 with from recom and reports src 2.
        children(page, R.id.recommend_content_ly, View.class).get(0).performClick();
        Intent recommend = started(activity);
        assertEquals(2, recommend.getIntExtra("from_where", 0));
        NewsDetailActivity next = open(recommend).get();
        assertEquals(item("1002").getTitle(), ((TextView) shown(next).findViewById(R.id.detail_title_no_image)).getText().toString());
        assertEquals("recom", post("obtain_newsdetail", 1).get("from"));
        assertEquals(2, report("update_click", 1).getInt("src"));

        // On 1026, the first recommend is a link, so it opens WebActivity with the ad-update flag
        // instead of another detail.
        NewsDetailActivity cars = open(cardTap("1026")).get();
        children(shown(cars), R.id.recommend_content_ly, View.class).get(0).performClick();
        Intent link = started(cars);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(server.base() + "page?id=1008", link.getStringExtra("web_url"));
        assertTrue(link.getBooleanExtra("KEY_ISADUPDATE", false));
    }

    @Test
    public void swipeFromTheLeftEdgeOrBackClosesSyncingFavouritesAndDurationsGoUpOnPause() throws Exception {
        ActivityController<NewsDetailActivity> controller = open(cardTap("1001"));
        NewsDetailActivity activity = controller.get();
        shown(activity);
        // Pausing reports the reading time for 1001 with src 0, and the resume brings the activity
        // back before the swipe.
        controller.pause();
        JSONObject duration = report("detail_duration", 0);
        assertEquals("1001", duration.getString("id"));
        assertEquals(0, duration.getInt("src"));
        controller.resume();

        // A favourite collected during the visit is what closing the activity sends in
        // update_collect_data.
        CollectionDataPool.getInstance(context).collect(item("1009"));
        View window = activity.getWindow().getDecorView();
        // A drag from x 10 near the left edge to x 250, almost level, counts as the swipe that
        // finishes the activity.
        touch(window, MotionEvent.ACTION_DOWN, 10, 200);
        touch(window, MotionEvent.ACTION_MOVE, 150, 202);
        touch(window, MotionEvent.ACTION_UP, 250, 204);
        settle(activity::isFinishing);
        assertEquals("1009", new JSONArray(post("update_collect_data", 0).get("info")).getJSONObject(0).getString("id"));
        controller.pause().stop().destroy();

        NewsDetailActivity other = open(from(3, item("1002"))).get();
        shown(other);
        // Opened from 3, the back key finishes the activity at once.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }
}
