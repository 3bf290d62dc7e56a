/*
 * Exercises MainActivity end to end in Robolectric with native graphics. It covers the full-screen
 * feed root, the welcome dialog and its network check, the start-up failure view and its retry,
 * and paged loading. It also covers hiding the settings bar on a drag, the back-twice exit with
 * restore from the cache file, and the broadcasts and notifications that reach the feed. Each test
 * starts through start(), which keeps the controller so that the @After hook can tear it down and
 * restore the network. The static helpers feed, imageShown and settle are shared with
 * FirstScreenTest, and settle is the only thing that moves time forward, so every wait goes
 * through it.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.tools.CrashHandler;
import com.alnedex.newpiflow.tools.UserConfigUtil;
import com.alnedex.newpiflow.widget.ItemView;
import com.alnedex.newpiflow.widget.PiflowView;
import com.alnedex.newpiflow.widget.StrenchListview;
import com.alnedex.se.NContext;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.config.URLS;
import com.alnedex.se.event.Event;
import com.alnedex.se.tools.Tools;
import com.alnedex.stub.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** MainActivity against stubs/server: start, welcome, start-up, feed, back and restore, events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends ServerTestBase {

    /**
     * Set by start() and used by destroy(); when a test destroys one activity and starts another,
     * this holds the newest one.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The original active network, captured once so that setNetwork(true) can put it back after a
     * test has switched it off.
     */
    private NetworkInfo network;

    @After
    public void destroy() {
        // The network is restored before teardown, since a test may fail while it is switched off.
        setNetwork(true);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTheFeedViewFullScreen() {
        MainActivity a = start();
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof PiflowView);
        assertSame(root, a.findViewById(R.id.piscrollview).getParent());
        // FLAG_FULLSCREEN is one bit of the flags mask, so it is tested with a bitwise and rather
        // than by comparing the whole value.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, root.getWidth());
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, root.getHeight());
        // A null decor background means the window draws nothing under the root view.
        assertNull(a.getWindow().getDecorView().getBackground());
    }

    @Test
    public void welcomeAgreeNeedsTheTickAndANetworkThenTheFeedStarts() throws Exception {
        // This first start only checks that cancel finishes the activity; it is torn down here,
        // and the following start() replaces controller.
        start().findViewById(R.id.cancle_btn).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        MainActivity a = start();
        View agree = a.findViewById(R.id.agree_btn);
        // A real touch on agree before the box is ticked must not start loading, so the loading
        // layout is still absent afterwards.
        tap(agree);
        assertNull(a.findViewById(R.id.wel_loading_ly));
        // performClick on the checkbox ticks it; with the network then off, agree shows the
        // network toast instead of loading.
        a.findViewById(R.id.cb).performClick();
        setNetwork(false);
        agree.performClick();
        assertEquals(a.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
        setNetwork(true);
        // With the network back, the agree tap shows the loading layout at once. Once the feed has
        // a page, the welcome views are gone and exactly one config request has been posted.
        tap(agree);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wel_loading_ly).getVisibility());
        settle(a, () -> feed(a).getWindowSize() > 0);
        assertNull(a.findViewById(R.id.agree_btn));
        assertEquals(1, server.posts("config").size());
    }

    @Test
    public void failedStartShowsTheFailureViewWhoseRetryStartsAgain() throws Exception {
        // With the welcome skipped, start() begins loading straight away, and while offline that
        // fails at once.
        UserConfigUtil.disableShowWelcome(context);
        setNetwork(false);
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.wel_loading_failure_ly).getVisibility());
        setNetwork(true);
        // A server started on port 0 and stopped immediately leaves an address where nothing
        // listens, so the retry gets past the network check and then fails to connect.
        NewsServer gone = NewsServer.start(0);
        URLS.setHost(gone.base());
        gone.stop();
        a.findViewById(R.id.wel_click_monitor_reload).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.wel_loading_ly).getVisibility());
        settle(a, () -> a.findViewById(R.id.wel_loading_failure_ly).getVisibility() == View.VISIBLE);

        // Pointing back at the working test server lets the second retry succeed; the loading
        // layout is removed only after the feed has a page.
        URLS.setHost(server.base());
        a.findViewById(R.id.wel_click_monitor_reload).performClick();
        settle(a, () -> feed(a).getWindowSize() > 0);
        settle(a, () -> a.findViewById(R.id.wel_loading_ly) == null);
    }

    @Test
    public void feedShowsCardsWithImagesAndLoadsTheNextPageAtTheBottom() throws Exception {
        MainActivity a = startFeed();
        StrenchListview list = feed(a);
        // Each card's tag is its PiDataItem; the first card is the banner, which is wider than
        // half the screen.
        PiDataItem banner = (PiDataItem) list.getChildAt(0).getTag();
        assertEquals("1001", banner.id);
        assertTrue(banner.width > a.getResources().getDisplayMetrics().widthPixels / 2);
        assertEquals("晨光日报", banner.src);
        assertTrue(banner.title.startsWith("城市地铁新线今日开通"));
        // Waits until the picture has actually been drawn, not merely until the card exists.
        settle(a, () -> imageShown(list));

        View scroll = a.findViewById(R.id.piscrollview);
        TextView footer = (TextView) a.findViewById(R.id.footer_hint_text);
        // Scrolling far past the end clamps to the bottom and starts the next page. The footer
        // reads loading until the list holds two pages, and the second get_data request asks for
        // page 2.
        scroll.scrollTo(0, 100000);
        assertEquals(a.getString(R.string.foot_loding_more), footer.getText().toString());
        settle(a, () -> list.getWindowSize() == 2);
        assertEquals("2", post("get_data", 1).get("pgn"));
        assertEquals(a.getString(R.string.piscrollview_load_more), footer.getText().toString());

        View bar = a.findViewById(R.id.settingview);
        // A drag from y 100 down to 250 hides the settings bar, which returns only after the
        // finger lifts.
        drag(a, MotionEvent.ACTION_DOWN, 100);
        drag(a, MotionEvent.ACTION_MOVE, 150);
        drag(a, MotionEvent.ACTION_MOVE, 250);
        settle(a, () -> bar.getVisibility() == View.GONE);
        drag(a, MotionEvent.ACTION_UP, 250);
        settle(a, () -> bar.getVisibility() == View.VISIBLE);

        // a released card leaves the picture the list's cache shares intact
        for (int i = 0; ; i++) {
            // The private bitmap field is read through ReflectionHelpers; children that are not
            // ItemViews yield null and are passed over.
            Bitmap picture = list.getChildAt(i) instanceof ItemView ? ReflectionHelpers.getField(list.getChildAt(i), "bitmap") : null;
            if (picture != null) {
                ((ItemView) list.getChildAt(i)).release();
                assertFalse(picture.isRecycled());
                break;
            }
        }
    }

    @Test
    public void backTwiceFinishesAndTheNextStartShowsTheLastPage() throws Exception {
        MainActivity a = startFeed();
        // The first back only shows the exit toast and leaves the activity running; the second
        // back finishes it.
        back(a);
        assertEquals(a.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        // The ids are read before destroy, because that last page is what the next start must show
        // again.
        List<String> shown = ids(feed(a));
        controller.pause().stop().destroy();
        // Destroying writes the feed to flow.txt in the cache directory. The next start shows the
        // same ids from it without sending another get_data request.
        assertTrue(new File(context.getCacheDir(), "flow.txt").exists());

        int requests = server.posts("get_data").size();
        MainActivity b = start();
        settle(b, () -> feed(b).getWindowSize() > 0);
        assertEquals(shown, ids(feed(b)));
        assertEquals(requests, server.posts("get_data").size());
    }

    @Test
    public void notificationsAndBroadcastsReachTheFeed() throws Exception {
        MainActivity a = startFeed();
        // A REFRESH_DATA broadcast to the master view reloads the feed, after which the list's
        // window holds two pages.
        NContext.getInstance().getNotificationCenter()
                .postBroadcast(a, Event.BROADCAST_RECEIVER_MASTER_VIEW, "REFRESH_DATA", null);
        settle(a, () -> feed(a).getWindowSize() == 2);

        TextView footer = (TextView) a.findViewById(R.id.footer_hint_text);
        setNetwork(false);
        a.findViewById(R.id.piscrollview).scrollTo(0, 100000);
        // While offline, loading at the bottom fails and the footer shows the no-network text.
        settle(a, () -> a.getString(R.string.load_no_network).equals(footer.getText().toString()));
        final List<String> posted = new ArrayList<String>();
        // The observer records the NETWORK_CHANGED notification that follows the connectivity
        // broadcast; idling the main looper delivers it before the assertion.
        NContext.getInstance().getNotificationCenter().addObserver("NETWORK_CHANGED", (o, d) -> posted.add("changed"));
        setNetwork(true);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[changed]", posted.toString());
        assertEquals(a.getString(R.string.piscrollview_load_more), footer.getText().toString());
        // the failed load no longer holds back loading on scroll
        View scroll = a.findViewById(R.id.piscrollview);
        // Each round scrolls up a little and back to the bottom so that the scroll check runs
        // again, until the footer reports loading.
        settle(a, () -> {
            scroll.scrollBy(0, -10);
            scroll.scrollTo(0, 100000);
            return a.getString(R.string.foot_loding_more).equals(footer.getText().toString());
        });

        // Theme 1 gives the root a dark background and is stored under the theme key.
        a.sendBroadcast(new Intent("change_piflow_theme").putExtra("theme", 1));
        shadowOf(Looper.getMainLooper()).idle();
        View root = (View) a.findViewById(R.id.piscrollview).getParent();
        assertEquals(Color.rgb(20, 20, 20), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(1, Tools.getInformain("theme", 0, a));

        // taken off the window the feed hears nothing; put back it hears all again
        ((ViewGroup) root).removeView(scroll);
        NContext.getInstance().getNotificationCenter().postNotification("REMOVE_USER_GUIDE_ENTRY", null);
        ((ViewGroup) root).addView(scroll, 1);
        a.sendBroadcast(new Intent("change_piflow_theme").putExtra("theme", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(247, 247, 247), ((ColorDrawable) root.getBackground()).getColor());
    }

    private MainActivity start() {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already laid out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity startFeed() throws Exception {
        UserConfigUtil.disableShowWelcome(context);
        MainActivity a = start();
        settle(a, () -> feed(a).getWindowSize() > 0);
        return a;
    }

    /** The list the feed's pages of cards are in. */
    public static StrenchListview feed(MainActivity a) {
        // The list is the first child of content_layout; the cast fails if another view takes that
        // place.
        return (StrenchListview) ((ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0);
    }

    /** Whether the first card with an image (and no first-run prompt over it) shows the server's picture. */
    static boolean imageShown(StrenchListview list) {
        // Past the last child, getChildAt returns null and card.getTag() throws, so a list with no
        // matching image card fails the test instead of returning false.
        for (int i = 0; ; i++) {
            View card = list.getChildAt(i);
            PiDataItem item = (PiDataItem) card.getTag();
            if (card instanceof ItemView && !((ItemView) card).isShowPrompt() && item.viewType == 1) {
                // The expected colour is the six characters after c= in the image URL; for
                // example, a URL containing c=336699 gives #336699. That colour is compared with
                // the pixel at the centre of the card's image area.
                int colour = Color.parseColor("#" + item.imgUrl.replaceAll(".*c=(\\w{6}).*", "$1"));
                return near(pixel(card, item.ivWidth / 2, item.ivHeight / 2), colour);
            }
        }
    }

    private static List<String> ids(StrenchListview list) {
        List<String> ids = new ArrayList<String>();
        // Only the last page in the list's window is compared, since that page is what the restore
        // shows.
        for (PiDataItem item : list.mWindowView.getLast().mPiData.items) {
            ids.add(item.id);
        }
        return ids;
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, while the real network is still active, so that later
        // calls never overwrite it with null.
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private static int pixel(View v, int x, int y) {
        // Renders the view offscreen, so the result is whatever draw produces at the current
        // drawing time.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static boolean near(int pixel, int colour) {
        // Compares the blue, green, red and alpha bytes in turn, allowing a difference of 2 in
        // each. For example, 0xFF336699 against 0xFF34659A passes, but against 0xFF336C99 it
        // fails, because 0x6C and 0x66 differ by 6.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((pixel >> shift & 255) - (colour >> shift & 255)) > 2) {
                return false;
            }
        }
        return true;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1,1) at the same time make a tap that goes through the view's touch
        // handling, unlike performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(MainActivity a, int action, int y) {
        long t = SystemClock.uptimeMillis();
        // Sends to the decor view at x 100, so the whole window's dispatch, including any parent
        // that intercepts, sees the drag.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity a) {
        // Only a key-down is sent, and a single one is enough for the activity to react.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Runs the main looper on, 100 ms of its clock at a time, drawing a frame of the screen at that
     * time after each step (scrolls and animations advance in draw), until the condition holds
     * (at most 10 s).
     */
    public static void settle(MainActivity a, Callable<Boolean> condition) throws Exception {
        // The limit is on wall-clock time, while the looper clock moves 100 ms each round, so the
        // looper can run on far longer than 10 s before the timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets work on other threads post to the main looper before it runs.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View screen = a.getWindow().getDecorView();
            // The attach info holds the frame time that draw uses; setting it to the advanced
            // clock makes scrolls and animations step as they would in a real frame.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // The pixel value is discarded; the call is there only to draw a frame.
            pixel(screen, 0, 0);
        }
    }
}
