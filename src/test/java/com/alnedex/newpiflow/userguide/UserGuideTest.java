/*
 * Walks the new-user guide and the channel selection screen against the stub news server.
 * UserGuideActivity moves from the gender page to the interests page to a finish page. It uploads
 * gender and interests, then broadcasts REFRESH_DATA before finish_user_guide.
 * SelectInterestActivity shows the list for the stored gender, ticks the interests the server
 * holds, keeps at least one ticked and uploads the new set. Other tests cover a guide destroyed
 * while waiting, a downloaded catalogue with pictures and colours, and a locale change that
 * refetches catalogue and choice.
 */
package com.alnedex.newpiflow.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.widget.VerticalViewPagerWithSwipeCtrl;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTestBase;
import com.alnedex.se.biz.InterestBiz;
import com.alnedex.se.biz.InterestBizTest.Done;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.MustParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest extends ServerTestBase {

    @Before
    public void uid() {
        // Gives MustParam a user id before each test, because the screens send requests to the
        // stub server.
        MustParam.newInstance(context).setUid("7");
    }

    private static void idle(long ms) {
        // Advances the main looper clock, running delayed posts that fall due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the cell at position; the grid must have laid it out. */
    private static void tap(GridView grid, int position) {
        // getChildAt counts from the first visible position, so position is converted to a child
        // index; only cells on screen can be tapped.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
    }

    private static View cell(GridView grid, int position, int id) {
        // Uses the same conversion as tap and returns a view inside that cell.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(id);
    }

    /** The events posted to the feed with postBroadcast, and the plain broadcasts, in order. */
    private List<String> sent() {
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // An intent with an event extra is recorded by that extra, and any other intent by its
            // action.
            sent.add(i.hasExtra("event") ? i.getStringExtra("event") : i.getAction());
        }
        return sent;
    }

    @Test
    public void guideTakesGenderAndInterestsToTheServerThenAsksTheFeedToRefresh() throws Exception {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class,
                new Intent(context, UserGuideActivity.class)).setup().get();
        VerticalViewPagerWithSwipeCtrl pager = guide.findViewById(R.id.welcome_viewpager);
        // Tapping male and then female leaves only female selected, as the two masks show.
        guide.findViewById(R.id.user_guide_select_gender_male_imageView).performClick();
        guide.findViewById(R.id.user_guide_select_gender_female_imageView).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.user_guide_select_gender_female_imageView_selected_mask).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.user_guide_select_gender_male_imageView_selected_mask).getVisibility());

        guide.findViewById(R.id.user_guide_select_gender_button).performClick();
        // Idles 100 ms so the pager's page change runs.
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        // the women's preset list: 时事, 娱乐, 时尚, 女性, 健康, 美食 ticked, then six more
        GridView grid = guide.findViewById(R.id.user_guide_select_interest_gridview);
        assertEquals(12, grid.getCount());
        assertEquals("时事", ((TextView) cell(grid, 0, R.id.tv_user_guide_select_interest_item_name)).getText());
        assertEquals(R.drawable.interest_shishi, shadowOf(((ImageView) cell(grid, 0,
                R.id.user_guide_select_interest_item_imageview)).getDrawable()).getCreatedFromResId());
        // Each tap unticks one preset cell until only cell 5 is left; that last tap is refused
        // with a toast, so one interest stays ticked.
        for (int i = 0; i < 6; i++) {
            tap(grid, i);
        }
        assertEquals(guide.getString(R.string.user_guide_select_interest_no_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cell(grid, 5, R.id.user_guide_select_interest_item_mask_imageview).getVisibility());
        assertEquals(View.GONE, cell(grid, 4, R.id.user_guide_select_interest_item_mask_imageview).getVisibility());
        // Ticks cell 6 as well, so the later upload holds cells 5 and 6.
        tap(grid, 6);

        // Back on the interest page returns to the gender page without leaving the guide.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        guide.findViewById(R.id.user_guide_select_gender_button).performClick();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, next must show a toast and stay on page 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        guide.findViewById(R.id.user_guide_select_interest_button).performClick();
        assertEquals(guide.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        guide.findViewById(R.id.user_guide_select_interest_button).performClick();
        // With wifi back, next moves to the finish page and sends both uploads.
        assertEquals(2, pager.getCurrentItem());
        // The female choice made above is sent as gender 1.
        assertEquals(1, new JSONObject(post("upload_gender", 0).get("info")).getInt("gender"));
        JSONArray types = new JSONArray(post("update_interests", 0).get("types"));
        assertEquals(2, types.length());
        // The types hold the names of the two ticked cells; their order is not checked.
        assertTrue(types.toString(), types.toString().contains("美食") && types.toString().contains("旅游"));
        // The guide finishes by itself after the finish page, so the test waits for that.
        until(guide::isFinishing);
        List<String> sent = sent();
        // REFRESH_DATA must be sent, and sent before finish_user_guide.
        assertTrue(sent.toString(), sent.indexOf("REFRESH_DATA") >= 0
                && sent.indexOf("REFRESH_DATA") < sent.indexOf("finish_user_guide"));
    }

    @Test
    public void guideDestroyedWhileTheFinishSplashWaitsEndsQuietly() throws Exception {
        ActivityController<UserGuideActivity> c = Robolectric.buildActivity(UserGuideActivity.class,
                new Intent(context, UserGuideActivity.class)).setup();
        ((VerticalViewPagerWithSwipeCtrl) c.get().findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
        // Destroyed while on the finish page, whose wait is then still pending.
        c.pause().stop().destroy();
        // Runs past the destroyed guide's delayed work; none of it may ask the feed to refresh.
        idle(3000);
        assertFalse(sent().contains("REFRESH_DATA"));
    }

    /**
     * Stores the given interests on the stub server through the same manager the app uses, and
     * blocks until the call answers.
     */
    private void serverKeeps(String... interests) throws Exception {
        Answer<Result> kept = new Answer<Result>();
        new PiflowInfoManager(context).updateInterest(new HashSet<String>(Arrays.asList(interests)), kept);
        await(kept);
    }

    private SelectInterestActivity channels() {
        // as the feed's channel icon starts it
        return Robolectric.buildActivity(SelectInterestActivity.class,
                new Intent(context, SelectInterestActivity.class).putExtra("mode", 0)).setup().get();
    }

    @Test
    public void channelScreenTicksTheServersChoiceAndUploadsTheNewOne() throws Exception {
        // Gender 0 is stored, so the channel screen shows the 13-entry list.
        new InterestBiz(context).saveGender(0, null);
        serverKeeps("科技", "旅游");

        SelectInterestActivity screen = channels();
        // The grid fills and the stored choice arrives asynchronously, hence the wait below until
        // cell 8 shows ticked.
        GridView grid = screen.findViewById(R.id.user_guide_select_interest_gridview);
        // the men's list: 时事, 军事, 科技, ..., 旅游 at 8
        until(() -> grid.getChildCount() > 8 && cell(grid, 8, R.id.user_guide_select_interest_item_mask_imageview).getVisibility() == View.VISIBLE);
        assertEquals(13, grid.getCount());
        // The stored choice decides the ticks: cell 0 is unticked and cell 2 is ticked.
        assertEquals(View.GONE, cell(grid, 0, R.id.user_guide_select_interest_item_mask_imageview).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 2, R.id.user_guide_select_interest_item_mask_imageview).getVisibility());
        // Started in mode 0, the button reads save.
        assertEquals(screen.getString(R.string.save), ((TextView) screen.findViewById(R.id.user_guide_select_interest_button)).getText());
        // Unticks cell 2 and ticks cell 0, leaving cells 0 and 8 ticked.
        tap(grid, 2);
        tap(grid, 0);
        screen.findViewById(R.id.user_guide_select_interest_button).performClick();

        // Saving finishes the screen at once, before the upload answers.
        assertTrue(screen.isFinishing());
        // Index 1 is the second update_interests post, after the one made by serverKeeps.
        JSONArray types = new JSONArray(post("update_interests", 1).get("types"));
        assertEquals(new HashSet<String>(Arrays.asList("时事", "旅游")), new HashSet<Object>(Arrays.asList(types.get(0), types.get(1))));
        until(() -> sent().contains("REFRESH_DATA"));
        // The guide entry removal is the first broadcast sent.
        assertEquals("REMOVE_USER_GUIDE_ENTRY", sent().get(0));

        // A second screen saves after the server is stopped and must report the upload failure
        // with a toast.
        SelectInterestActivity again = channels();
        idle(100);
        // One tap changes the choice so there is something to upload.
        tap(again.findViewById(R.id.user_guide_select_interest_gridview), 1);
        server.stop();
        again.findViewById(R.id.user_guide_select_interest_button).performClick();
        String failed = screen.getString(R.string.upload_custom_interest_failed_timeout);
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void channelScreenKeepsOneTickedWhenTheStoredSetHasNamesTheListLacks() throws Exception {
        // Gender 1 selects the women's list.
        new InterestBiz(context).saveGender(1, null);
        serverKeeps("美食", "汽车");

        SelectInterestActivity screen = channels();
        GridView grid = screen.findViewById(R.id.user_guide_select_interest_gridview);
        // the women's list has 美食 at 5 and no 汽车; its preset ticks 时事 at 0 until the stored set comes
        until(() -> grid.getChildCount() > 5 && cell(grid, 0, R.id.user_guide_select_interest_item_mask_imageview).getVisibility() == View.GONE
                && cell(grid, 5, R.id.user_guide_select_interest_item_mask_imageview).getVisibility() == View.VISIBLE);
        // Cell 5 is the only tick, because the other stored name has no cell, so tapping it is
        // refused and the tick stays.
        tap(grid, 5);
        assertEquals(screen.getString(R.string.user_guide_select_interest_no_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cell(grid, 5, R.id.user_guide_select_interest_item_mask_imageview).getVisibility());
    }

    @Test
    public void serverCatalogShowsItsDownloadedPicturesAndColours() throws Exception {
        // External storage reads as mounted for the catalogue download that follows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Done catalog = new Done();
        new InterestBiz(context).updateInterestCatalog(catalog);
        // code stays null until the callback runs, and the test expects 0.
        until(() -> catalog.code != null);
        assertEquals(Integer.valueOf(0), catalog.code);

        SelectInterestActivity screen = channels();
        GridView grid = screen.findViewById(R.id.user_guide_select_interest_gridview);
        until(() -> grid.getChildCount() > 0);
        // the unknown gender's list: every interest, each with the picture the server drew in its colour
        assertEquals(15, grid.getCount());
        String name = ((TextView) cell(grid, 0, R.id.tv_user_guide_select_interest_item_name)).getText().toString();
        // The cell's picture must be a bitmap drawable built from the downloaded data.
        Bitmap picture = ((BitmapDrawable) ((ImageView) cell(grid, 0, R.id.user_guide_select_interest_item_imageview)).getDrawable()).getBitmap();
        assertEquals("财经", name);
        assertEquals("#bbba5f", new InterestBiz(context).getColor(name));
        // The top-left pixel must be the colour the catalogue gives for that name.
        assertEquals(Color.parseColor("#bbba5f"), picture.getPixel(0, 0));
    }

    @Test
    public void localeChangeRefetchesCatalogAndChoiceInTheNewLanguage() throws Exception {
        serverKeeps("体育");
        // Switches the configuration to zh-rTW before the locale broadcast.
        RuntimeEnvironment.setQualifiers("zh-rTW");

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // Both refetches send lang as zh_TW, with an underscore.
        assertEquals("zh_TW", post("get_interest_by_user", 0).get("lang"));
        assertEquals("zh_TW", post("get_interests", 0).get("lang"));
        InterestBiz interests = new InterestBiz(context);
        // Waits until the stored choice is present and the hash code is no longer -1.
        until(() -> interests.getCustomInterest() != null && interests.getHashCode() != -1);
        assertEquals(Collections.singleton("体育"), interests.getCustomInterest());
        assertEquals(15, interests.getInterestCatalog().getUnknownInterests().size());
        // The refetched catalogue holds all 15 entries for the unknown gender, and its first entry
        // has path type 1.
        assertEquals(1, interests.getInterestCatalog().getUnknownInterests().get(0).getPathType());
    }
}
