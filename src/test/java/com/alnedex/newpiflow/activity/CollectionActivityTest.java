/*
 * Robolectric tests for CollectionActivity and CollectionDataPool, run against the server stub
 * from ServerTestBase. Before each test, uid is set to 7, the pool singleton is cleared through
 * reflection and a plain host Activity is built for the popup menus. The helpers seed favourites
 * on the server through saveFav, open the screen with a theme extra, count the data rows and read
 * the action-bar titles. They also synthesise taps and long presses. The tests cover the batched
 * and queued upload of collect and delete changes, paging, failure and retry, click throttling,
 * edit mode, back handling, image-thread shutdown and the day/night colours.
 */
package com.alnedex.newpiflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.other.FirstCollectionPopupWindow;
import com.alnedex.newpiflow.widget.other.MoreSettingPopupWindow;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.config.Result;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.tools.Tools;
import com.android.volley.NetworkDispatcher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends ServerTestBase {

    private Activity host;

    @Before
    public void uid() throws Exception {
        MustParam.newInstance(context).setUid("7");
        newPool();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The pool is a process singleton: each test starts, and leaves, a fresh one. */
    @After
    public void newPool() throws Exception {
        // instance is a private static field; setting it to null makes the next getInstance build
        // a new pool. This also runs after each test, so later tests never inherit queued collects
        // or deletes.
        Field pool = CollectionDataPool.class.getDeclaredField("instance");
        pool.setAccessible(true);
        pool.set(null, null);
    }

    /** Favourites 1001..1000+n on the server, newest (highest) first. */
    private void favourites(int n) throws Exception {
        // saveFav is awaited, so the server holds every favourite before any screen opens.
        List<CollectionSaveInfo> save = new ArrayList<CollectionSaveInfo>();
        for (int i = 1; i <= n; i++) {
            CollectionSaveInfo info = new CollectionSaveInfo();
            info.setId(String.valueOf(1000 + i));
            save.add(info);
        }
        Answer<Result> saved = new Answer<Result>();
        new PiflowInfoManager(context).saveFav(save, saved);
        await(saved);
    }

    private CollectionActivity open(int theme) {
        // setup() drives the activity through create, start and resume, so the first load has
        // already been started when this returns.
        return Robolectric.buildActivity(CollectionActivity.class,
                new Intent(context, CollectionActivity.class).putExtra("theme", theme)).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.news_myfavorite_ListView);
    }

    private static int rows(Activity a) {
        // The load-hint footer is subtracted so that only data rows are counted: 10 favourites
        // plus one footer give an adapter count of 11 and 10 rows.
        return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
    }

    private static String title(Activity a, int id) {
        return ((TextView) a.getActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    private static void touch(View v) {
        // Dispatches a real down/up pair at (1,1) with the same timestamp, which runs the view's
        // touch handling rather than just calling its click listener.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void longPress(ListView list, int position) {
        // position is a child index among the visible rows, not an adapter position; the press
        // lands at x 10 and the row's vertical middle.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advancing the main looper by 1000 ms lets the list's pending long-press callback fire
        // before the matching up event arrives at t + 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checkboxShown(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.news_myfavorite_checkedbox).getVisibility() == View.VISIBLE;
    }

    @Test
    public void collectedItemsWaitInTheCacheFileAndGoUpFiftyAtATime() throws Exception {
        // The 59 pool items (2000..2058) plus the card 1030 collected through the menu make 60
        // pending items. The menu uploads the first 50 (2000..2049), and the other 10 (2050..2058,
        // then 1030) are kept locally.
        CollectionDataPool pool = CollectionDataPool.getInstance(context);
        for (int i = 0; i < 59; i++) {
            FlowNewsinfo info = new FlowNewsinfo();
            info.setId(String.valueOf(2000 + i));
            pool.collect(info);
        }
        FlowNewsinfo card = new FlowNewsinfo();
        card.setId("1030");
        FirstCollectionPopupWindow menu = new FirstCollectionPopupWindow(host);
        menu.setDataItem(new PiDataItem(card));
        menu.getContentView().findViewById(R.id.comm_more_setting_collect).performClick();

        // the menu sends the first 50 at once, the rest waits in csave.txt until the favourites screen loads
        assertEquals(50, new JSONArray(post("update_collect_data", 0).get("info")).length());
        // The local cache is written asynchronously, so the test polls until it exists before
        // checking its size.
        until(() -> pool.getLocalSaveInfos(context) != null);
        assertEquals(10, pool.getLocalSaveInfos(context).size());

        // Opening the favourites screen sends the kept 10 as the second upload, with 1030 last at
        // index 9, after which the cache is cleared.
        open(0).finish();
        JSONArray rest = new JSONArray(post("update_collect_data", 1).get("info"));
        assertEquals(10, rest.length());
        assertEquals("1030", rest.getJSONObject(9).getString("id"));
        until(() -> pool.getLocalSaveInfos(context) == null);
    }

    private static FlowNewsinfo info(String id) {
        FlowNewsinfo info = new FlowNewsinfo();
        info.setId(id);
        return info;
    }

    @Test
    public void changesMadeWhileAnUploadIsOutGoUpNextAndIdsMatchWhole() throws Exception {
        CollectionDataPool pool = CollectionDataPool.getInstance(context);
        pool.collect(info("12"));
        pool.delCollect(info("5"));
        // Both uploads are started here, so the collect of 2 and the delete of 6 below happen
        // while requests are still out and must go to the save and delete files instead.
        pool.saveCollectionInfoOfNet(context);
        pool.delOfNet(context);
        // both requests are out
        pool.collect(info("2"));
        pool.delCollect(info("6"));
        // Only 12 was collected, so a false answer for 1 shows that ids are compared whole and
        // never by prefix.
        assertFalse(pool.isCollect("1"));
        until(() -> new File(CollectionDataPool.getCollectionSavePath(context)).exists()
                && new File(CollectionDataPool.getCollectionDelPath(context)).exists());

        // The second round sends only the changes queued during the first round: 2 as the first
        // saved id and 6 as the first deleted id.
        pool.saveCollectionInfoOfNet(context);
        pool.delOfNet(context);
        assertEquals("2", new JSONArray(post("update_collect_data", 1).get("info")).getJSONObject(0).getString("id"));
        assertEquals("6", new JSONArray(post("delete_collect_list", 1).get("info")).getJSONObject(0).getString("id"));
        // Deleting 2 must not uncollect 12, which shares the digit 2.
        pool.delCollect(info("2"));
        assertTrue(pool.isCollect("12"));
    }

    @Test
    public void aDestroyWithoutFinishLeavesNoLoadObserver() throws Exception {
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(context, CollectionActivity.class).putExtra("theme", 0)).setup();
        // The empty-state image shows that the first load has finished before the activity is
        // destroyed without finish().
        until(() -> controller.get().findViewById(R.id.news_myfavorite_none_iv).getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
        NContext.getInstance().getNotificationCenter().postNotification("COLLECTION_FIRST_START_LOAD_DATA", null);
        // After the destroy, posting the start-load notification must not reach the dead screen:
        // after a 200 ms grace period the stub still has exactly one obtain_collect_list request.
        Thread.sleep(200);
        assertEquals(1, server.posts("obtain_collect_list").size());
    }

    @Test
    public void moreMenuOpensTheFavouritesWhichLoadPageByPageUpToAShortPage() throws Exception {
        favourites(12);
        MoreSettingPopupWindow more = new MoreSettingPopupWindow(host, new PiflowInfoManager(host), false);
        more.getContentView().findViewById(R.id.my_collection_ly).performClick();
        CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = list(a);
        until(() -> rows(a) == 10);

        // Selecting the last row of the first page (index 9) requests page 2, which holds the
        // remaining 2 of the 12 favourites. The oldest, 1001, therefore lands at index 11.
        list.setSelection(9);
        until(() -> rows(a) == 12);
        assertEquals("1001", ((FlowNewsinfo) list.getItemAtPosition(11)).getId());
        assertEquals(a.getString(R.string.comm_no_more_data),
                ((TextView) a.findViewById(R.id.bottom_load_hint_text)).getText().toString());
        // Scrolling past the short page must not fetch again: the stub sees 2 requests, the second
        // with num 10 and pgn 2.
        list.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> pages = server.posts("obtain_collect_list");
        assertEquals(2, pages.size());
        assertEquals("10", pages.get(1).get("num"));
        assertEquals("2", pages.get(1).get("pgn"));
        a.finish();
    }

    @Test
    public void failedLoadShowsTheFailureViewWhoseRetryLoadsAgain() throws Exception {
        // Loopback port 1 is used so that the first load fails; that failed load never reaches the
        // stub, which is why only one obtain_collect_list is counted after the retry.
        URLS.setHost("http://127.0.0.1:1/");
        CollectionActivity a = open(0);
        until(() -> a.findViewById(R.id.wel_loading_failure_ly).getVisibility() == View.VISIBLE);

        URLS.setHost(server.base());
        a.findViewById(R.id.wel_click_monitor_reload).performClick();
        // The retry shows the loading view at once, before the reload answers.
        assertEquals(View.VISIBLE, a.findViewById(R.id.wel_loading_ly).getVisibility());
        until(() -> a.findViewById(R.id.news_myfavorite_none_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_myfavorite_none_tv).getVisibility());
        assertEquals(1, server.posts("obtain_collect_list").size());
        a.finish();
    }

    @Test
    public void tapOpensTheDetailOfTheRowOncePerSecond() throws Exception {
        favourites(2);
        CollectionActivity a = open(0);
        ListView list = list(a);
        until(() -> rows(a) == 2);

        // Favourites come newest first, so row 0 is 1002; the detail intent carries it with
        // from_where 1 and apper false.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("from_where", -1));
        assertEquals("1002", ((FlowNewsinfo) detail.getParcelableExtra("currentInfo")).getId());
        assertFalse(detail.getBooleanExtra("apper", true));

        // A second tap right after the first starts nothing, because taps are throttled to one per
        // second.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.finish();
    }

    @Test
    public void editModeSelectsDeletesAndSendsTheDeletionOnFinish() throws Exception {
        favourites(12);
        CollectionActivity a = open(0);
        ListView list = list(a);
        until(() -> rows(a) == 10);

        // The long press enters edit mode and selects row 0, so the count reads 1, and every
        // visible row, including row 2, shows its checkbox.
        longPress(list, 0);
        assertTrue(checkboxShown(list, 2));
        assertEquals(a.getString(R.string.collection_selected), title(a, R.id.title));
        assertEquals("1", title(a, R.id.title_num));
        View select = a.findViewById(R.id.news_myfavorite_select_tv);
        // The select control toggles between selecting all 10 loaded rows and selecting none.
        touch(select);
        assertEquals("10", title(a, R.id.title_num));
        touch(select);
        assertEquals(a.getString(R.string.collection_selected_none), title(a, R.id.title));

        // Rows are 1012..1003, so this selects 1011. After the confirmed delete, 9 rows remain and
        // 1010 moves up to index 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1", title(a, R.id.title_num));
        touch(a.findViewById(R.id.news_myfavorite_delete_tv));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, rows(a));
        assertEquals("1010", ((FlowNewsinfo) list.getItemAtPosition(1)).getId());
        assertEquals(a.getString(R.string.collection_del_success), ShadowToast.getTextOfLatestToast());

        // The close control is taken as the first child of the custom action-bar view.
        View close = ((ViewGroup) a.getActionBar().getCustomView()).getChildAt(0);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkboxShown(list, 0));
        assertEquals(a.getString(R.string.mycollection), title(a, R.id.title));
        // leaving edit mode loads the next page; the deletion is not on the server yet
        until(() -> rows(a) == 11);
        assertEquals("1001", ((FlowNewsinfo) list.getItemAtPosition(10)).getId());
        assertTrue(server.posts("delete_collect_list").isEmpty());

        a.finish();
        assertEquals("1011", new JSONArray(post("delete_collect_list", 0).get("info")).getJSONObject(0).getString("id"));
    }

    @Test
    public void backLeavesEditModeWithoutAnActionBar() throws Exception {
        favourites(1);
        ActivityController<CollectionActivity> controller = Robolectric.buildActivity(CollectionActivity.class,
                new Intent(context, CollectionActivity.class).putExtra("theme", 0));
        // no framework ActionBar, so no title view
        controller.get().setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        CollectionActivity a = controller.setup().get();
        ListView list = list(a);
        until(() -> rows(a) == 1);
        assertNull(a.getActionBar());

        longPress(list, 0);
        assertTrue(checkboxShown(list, 0));
        // Back while in edit mode only leaves edit mode and hides the checkboxes; it does not
        // finish the activity, even without an action bar.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkboxShown(list, 0));
        assertFalse(a.isFinishing());
        a.finish();
    }

    @Test
    public void eachClosedScreenStopsItsImageThreads() throws Exception {
        // The first open-and-finish sets a baseline of live dispatcher threads; a second screen,
        // whether finished or merely destroyed, must bring the count back down to it.
        open(0).finish();
        int threads = dispatchers();
        open(0).finish();
        until(() -> dispatchers() <= threads);
        Robolectric.buildActivity(CollectionActivity.class,
                new Intent(context, CollectionActivity.class).putExtra("theme", 0)).setup().pause().stop().destroy();
        until(() -> dispatchers() <= threads);
    }

    private static int dispatchers() {
        // Counts the live Volley NetworkDispatcher threads across the whole JVM, not just those of
        // one screen.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t instanceof NetworkDispatcher && t.isAlive() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void themeExtraPicksDayOrNightColours() throws Exception {
        favourites(1);
        // One row per theme: the background colour of the root layout, the colour resource for the
        // select control's text, and the title text colour of the first list row.
        int[][] looks = {{0xfff7f7f7, R.color.detail_toolbar_text_day_color, 0xff383838},
                {Color.BLACK, R.color.detail_toolbar_text_night_color, 0xffbebebe}};
        for (int theme = 0; theme < 2; theme++) {
            CollectionActivity a = open(theme);
            until(() -> rows(a) == 1);
            // The theme read back through Tools.getInformain, with -1 as the default, must equal
            // the extra the screen was opened with.
            assertEquals(theme, Tools.getInformain("theme", -1, a));
            assertEquals(looks[theme][0], ((ColorDrawable) a.findViewById(R.id.news_myfavorite_RelativeLayout).getBackground()).getColor());
            assertEquals(a.getResources().getColor(looks[theme][1]),
                    ((TextView) a.findViewById(R.id.news_myfavorite_select_tv)).getCurrentTextColor());
            assertEquals(looks[theme][2], ((TextView) list(a).getChildAt(0).findViewById(R.id.news_myfavorite_title_TextView)).getCurrentTextColor());
            a.finish();
        }
    }
}
