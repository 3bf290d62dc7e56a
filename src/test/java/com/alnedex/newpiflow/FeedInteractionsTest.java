/*
 * Robolectric tests that start MainActivity, let the feed load pages from the inherited test
 * server, and drive taps, long presses, scrolls, menus and broadcasts through the real views. Each
 * test checks the results: the next started activity and its extras, shown popups and dialogs,
 * preferences read through Tools, and reports posted back to the server. Helpers start the
 * activity either straight to the feed or through the first-run welcome. Other helpers find a card
 * by its news id and long-press it past the menu's rate limit.
 */
package com.alnedex.newpiflow;

import static com.alnedex.newpiflow.MainActivityTest.feed;
import static com.alnedex.newpiflow.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.userguide.SelectInterestActivity;
import com.alnedex.newpiflow.userguide.UserGuideActivity;
import com.alnedex.newpiflow.widget.ItemView;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.newpiflow.widget.PiWindowView;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.se.NContext;
import com.alnedex.se.config.URLS;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.event.Event;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The feed screen's interactions, from MainActivity against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedInteractionsTest extends ServerTestBase {

    /**
     * Points at the most recently started activity; when one test starts two, it must destroy the
     * first itself.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void clicksAllowed() {
        // Zeroing the shared static click time keeps the once-a-second tap limit from swallowing a
        // test's first tap.
        PiWindowView.lastClick = 0;
    }

    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tapOpensTheDetailOrTheWebPageOnceASecond() throws Exception {
        MainActivity a = startFeed();
        card(a, "1001").performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((FlowNewsinfo) detail.getParcelableExtra("currentInfo")).getId());
        assertEquals(0, detail.getIntExtra("theme", -1));
        assertFalse(detail.hasExtra("from_where"));
        // This tap comes within a second of the first, so it must start nothing.
        // getNextStartedActivity removes what it returns, so null here means no new intent.
        card(a, "1002").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Moving the recorded click 1001 ms into the past puts it just outside the one-second
        // window, so the next tap counts.
        PiWindowView.lastClick -= 1001;
        // Scrolling far past the end brings in the next page; the wait ends once there are two
        // windows.
        a.findViewById(R.id.piscrollview).scrollTo(0, 100000);
        settle(a, () -> feed(a).getWindowSize() == 2);
        View web = card(a, "1008");
        web.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.base() + "page?id=1008", page.getStringExtra("web_url"));
        for (String extra : new String[] {"ua", "rf", "bp", "opw"}) {
            assertTrue(extra, page.hasExtra(extra));
        }

        PiWindowView.lastClick -= 1001;
        ((PiDataItem) web.getTag()).getNewsinfo().setAction(3);
        web.performClick();
        assertEquals(a.getString(R.string.detail_activity_type_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressMenuCollectsMarksNotInterestedAndReports() throws Exception {
        MainActivity a = startFeed();
        ItemView card = card(a, "1003");
        // The tag object is kept so its not-interested flag can be checked after each menu action.
        PiDataItem item = (PiDataItem) card.getTag();
        View menu = longPress(a, card).getContentView();
        menu.findViewById(R.id.comm_more_setting_collect).performClick();
        assertTrue(CollectionDataPool.getInstance(a).isCollect("1003"));
        assertTrue(post("update_collect_data", 0).get("info").contains("1003"));

        // The same menu row toggles. The first pass marks the card and reports like "-1" as post
        // 0; the second undoes it and reports "0" as post 1.
        for (String like : new String[] {"-1", "0"}) {
            longPress(a, card).getContentView().findViewById(R.id.comm_more_setting_apper).performClick();
            // Runs the main-looper tasks the click queued before the flags are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(like.equals("-1"), item.isNoLick());
            assertEquals(like.equals("-1"), PiScrollView.isApper("1003"));
            // "100" is a prefix of "1003", so this checks that matching uses the whole id.
            assertFalse(PiScrollView.isApper("100"));
            assertEquals(like, post("update_info_operate", like.equals("-1") ? 0 : 1).get("like"));
        }

        longPress(a, card).getContentView().findViewById(R.id.comm_more_setting_inform).performClick();
        // clickOnItem(0) picks the first entry of the report dialog; the report post then carries
        // the card's id.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("1003", post("update_info_report", 0).get("id"));
    }

    @Test
    public void firstPagePromptsOnceUntilIKnowIsTapped() throws Exception {
        MainActivity a = startFeed();
        // The flag is already stored as false once the feed has started, yet the first page still
        // shows its prompt.
        assertFalse(Tools.getBooleanInformain("showPrompt", true, a));
        ItemView banner = card(a, "1001");
        assertTrue(banner.isShowPrompt());
        TextView iKnow = null;
        for (int i = 0; i < feed(a).getChildCount(); i++) {
            View v = feed(a).getChildAt(i);
            if (v instanceof TextView) {
                iKnow = (TextView) v;
            }
        }
        assertEquals(a.getString(R.string.main_iknow_btn), iKnow.getText().toString());
        iKnow.performClick();
        assertFalse(banner.isShowPrompt());
        // A null parent shows the button was removed from the feed, not merely hidden.
        assertNull(iKnow.getParent());

        a.findViewById(R.id.piscrollview).scrollTo(0, 100000);
        settle(a, () -> feed(a).getWindowSize() == 2);
        // None of the newly loaded last page's cards shows the prompt.
        for (ItemView v : feed(a).mWindowView.getLast().mChilds) {
            assertFalse(v.isShowPrompt());
        }
    }

    @Test
    public void bannerScrolledOffIsPinnedOnTopAndItsTapOpensAndReportsIt() throws Exception {
        MainActivity a = startFeed();
        View scroll = a.findViewById(R.id.piscrollview);
        // Each pass scrolls to the end again; the wait ends once the first window begins with item
        // 1016 instead of the first page's items.
        settle(a, () -> {
            scroll.scrollTo(0, 100000);
            return "1016".equals(feed(a).mWindowView.getFirst().mPiData.items.get(0).id);
        });
        // page 1 left before its "I know" was tapped: only cards stay in the list
        for (int i = 0; i < feed(a).getChildCount(); i++) {
            assertTrue(feed(a).getChildAt(i) instanceof ItemView);
        }
        scroll.scrollTo(0, 0);
        // Going back to the top and then down to 1000 scrolls the banner off, which pins card 1009
        // into top_layout.
        scroll.scrollTo(0, 1000);
        ViewGroup top = (ViewGroup) a.findViewById(R.id.top_layout);
        assertEquals(View.VISIBLE, top.getVisibility());
        View ad = top.getChildAt(0);
        assertEquals("1009", ((PiDataItem) ad.getTag()).id);

        ad.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A feed-list tap sends no from_where, while a tap on the pinned banner sends 3.
        assertEquals(3, detail.getIntExtra("from_where", -1));
        assertEquals("1009", ((FlowNewsinfo) detail.getParcelableExtra("currentInfo")).getId());
        JSONObject report = new JSONArray(post("update_ad", 0).get("info")).getJSONObject(0);
        assertEquals("1009", report.getString("id"));
        assertEquals(1, report.getInt("adtype"));
        ((PiScrollView) scroll).addTopAd(new View(a), 90, false);
        assertEquals(90, ((PiScrollView) scroll).getTopAdHeight());
    }

    @Test
    public void topBarOpensChannelsAndTheMoreMenuWhoseThemeRowSwitchesDayAndNight() throws Exception {
        MainActivity a = startFeed();
        ImageView channel = (ImageView) a.findViewById(R.id.channel_set_loge_img);
        ImageView more = (ImageView) a.findViewById(R.id.more_set_loge_img);
        assertEquals(R.drawable.icon_tool_version_up2, res(more.getDrawable()));
        // This tap is also recorded as a function click, checked at the end through
        // update_function.
        channel.performClick();
        Intent channels = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectInterestActivity.class.getName(), channels.getComponent().getClassName());
        assertEquals(0, channels.getIntExtra("mode", -1));

        View root = (View) a.findViewById(R.id.piscrollview).getParent();
        // Each theme-row tap flips the stored theme, which starts at 0. The loop therefore expects
        // 1 (dark background) first and 0 (light) again second.
        for (int theme : new int[] {1, 0}) {
            more.performClick();
            // The menu is a PopupWindow, not a dialog, so it is read from the application's
            // shadow.
            PopupWindow menu = shadowOf(a.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.version_up_red_dot).getVisibility());
            menu.getContentView().findViewById(R.id.theme_setting_ly).performClick();
            assertFalse(menu.isShowing());
            assertEquals(theme, Tools.getInformain("theme", -1, a));
            assertEquals(theme == 1 ? Color.rgb(20, 20, 20) : Color.rgb(247, 247, 247),
                    ((ColorDrawable) root.getBackground()).getColor());
            assertEquals(theme == 1 ? R.drawable.main_topbar_select_black : R.drawable.main_topbar_menu_white,
                    res(channel.getDrawable()));
            assertEquals(theme == 1 ? R.drawable.main_item_bg_black : R.drawable.main_item_bg_white,
                    res(card(a, "1001").getBackground()));
        }
        more.performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_collection_ly).performClick();
        assertEquals(CollectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // These entries carry FunctionData's "item" field; the first two recorded clicks are the
        // channel icon, then the more icon.
        JSONArray clicks = new JSONArray(post("update_function", 0).get("info"));
        assertEquals(a.getString(R.string.upload_channel_text), clicks.getJSONObject(0).getString("item"));
        assertEquals(a.getString(R.string.upload_more_setting_text), clicks.getJSONObject(1).getString("item"));
    }

    @Test
    public void guideEntryAgreeOpensTheUserGuideWhoseEndShowsTheHint() throws Exception {
        MainActivity a = guideEntry();
        View entry = a.findViewById(R.id.pi_guide_ly);
        a.findViewById(R.id.pi_guide_agree_btn).performClick();
        // The guide activity is only started after a delay, so the test waits for a started intent
        // before taking it.
        settle(a, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UserGuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, entry.getVisibility());
        assertNull(a.findViewById(R.id.pi_user_guide_hint));
        // The FINISH_USER_GUIDE broadcast ends the guide; idling lets the receiver add the hint.
        a.sendBroadcast(new Intent(PiflowView.FINISH_USER_GUIDE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.pi_user_guide_hint).isShown());
    }

    @Test
    public void guideEntryCancelShowsTheHintAndTheChannelScreenClosesTheEntry() throws Exception {
        MainActivity a = guideEntry();
        View entry = a.findViewById(R.id.pi_guide_ly);
        a.findViewById(R.id.pi_guide_cancel_btn).performClick();
        // Cancel stores piflow_guide as false at once, while the hint only appears later, hence
        // the wait.
        assertFalse(Tools.getBooleanInformain("piflow_guide", true, a));
        settle(a, () -> a.findViewById(R.id.pi_user_guide_hint) != null);
        assertEquals(View.GONE, entry.getVisibility());
        assertTrue(a.findViewById(R.id.pi_user_guide_hint).isShown());
        // Destroyed here because guideEntry below replaces controller, and destroy only tears down
        // the latest one.
        controller.pause().stop().destroy();

        // Setting show_welcome back to true makes the second activity go through the first-run
        // welcome and guide entry again.
        Tools.setBooleaninformain("show_welcome", true, context);
        MainActivity b = guideEntry();
        // The REMOVE_USER_GUIDE_ENTRY event, posted on BROADCAST_RECEIVER_MASTER_VIEW through the
        // notification center, must hide the entry.
        NContext.getInstance().getNotificationCenter()
                .postBroadcast(b, Event.BROADCAST_RECEIVER_MASTER_VIEW, Event.REMOVE_USER_GUIDE_ENTRY, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, b.findViewById(R.id.pi_guide_ly).getVisibility());
    }

    @Test
    public void menuItemOpensTheHostDialogWhichSetsTheTypedHost() throws Exception {
        MainActivity a = startFeed();
        RoboMenu menu = new RoboMenu(a);
        // RoboMenu lets the test build and query the options menu without showing it.
        assertTrue(a.onCreateOptionsMenu(menu));
        MenuItem item = menu.findItem(R.id.inputServer);
        assertTrue(item.isVisible());
        a.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText host = (EditText) dialog.findViewById(R.id.input_server_et);
        // The dialog opens holding the current host, which is the test server's base.
        assertEquals(server.base(), host.getText().toString());
        host.setText("http://127.0.0.2:8080");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // URLS reads the typed host back with a trailing slash appended.
        assertEquals("http://127.0.0.2:8080/", URLS.getHost());
    }

    private MainActivity start() {
        // setup() drives create, start and resume and makes the activity visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity startFeed() throws Exception {
        // Turning the welcome off first sends the activity straight to the feed.
        UserConfigUtil.disableShowWelcome(context);
        MainActivity a = start();
        // Returns only once at least one page window exists.
        settle(a, () -> feed(a).getWindowSize() > 0);
        return a;
    }

    /** Starts on first run, agrees to the welcome and waits for the guide entry after the first page. */
    private MainActivity guideEntry() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.cb).performClick();
        a.findViewById(R.id.agree_btn).performClick();
        settle(a, () -> a.findViewById(R.id.pi_guide_ly) != null);
        assertTrue(a.findViewById(R.id.pi_guide_ly).isShown());
        assertFalse(UserConfigUtil.canShowWelcome(a));
        return a;
    }

    /** The card of the news item shown in the feed. */
    private static ItemView card(MainActivity a, String id) {
        // Only direct children of the feed are searched, so a card pinned into top_layout is not
        // found here.
        for (int i = 0; i < feed(a).getChildCount(); i++) {
            View v = feed(a).getChildAt(i);
            if (v.getTag() instanceof PiDataItem && id.equals(((PiDataItem) v.getTag()).id)) {
                return (ItemView) v;
            }
        }
        // Failing with the id makes a missing card name itself in the test report.
        throw new AssertionError("no card " + id);
    }

    /** Long-presses the card (a page shows one menu each 2 s) and returns the menu shown over it. */
    private static PopupWindow longPress(MainActivity a, ItemView card) {
        for (PiWindowView page : feed(a).mWindowView) {
            // Setting clickLongTime to 0 on every page lets each long press in one test open the
            // menu despite the 2 s gap.
            ReflectionHelpers.setField(page, "clickLongTime", 0L);
        }
        assertTrue(card.performLongClick());
        // The menu is the feed's first collection popup, and it must also be the latest popup the
        // application saw.
        PopupWindow menu = feed(a).getFirstCollectionPopupWindow();
        assertTrue(menu.isShowing());
        assertSame(menu, shadowOf(a.getApplication()).getLatestPopupWindow());
        return menu;
    }

    private static int res(Drawable d) {
        // getCreatedFromResId gives the resource id a drawable was loaded from, so drawables can
        // be compared by id.
        return shadowOf(d).getCreatedFromResId();
    }
}
