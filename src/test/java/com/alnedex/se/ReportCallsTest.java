/*
 * Checks PiflowInfoManager's reporting calls against NewsServer. Most of them fire without a
 * callback: batched screen and click events, ad actions, reads, crashes, reading time and activity
 * open time. Likes and article reports do answer. Each report reaches an endpoint as an "info"
 * param holding a JSON array, and info() waits for the nth post to an endpoint and parses it. The
 * first test depends on batching, where screen events go out in tens and clicks added after an
 * upload is sent wait for the next one.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alnedex.se.PiflowInfoManager.ACTION;
import com.alnedex.se.PiflowInfoManager.ADTYPE;
import com.alnedex.se.PiflowInfoManager.PAGE;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.MustParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportCallsTest extends ServerTestBase {

    private PiflowInfoManager manager;

    @Before
    public void manager() {
        MustParam.newInstance(context).setUid("7");
        manager = new PiflowInfoManager(context);
    }

    /**
     * Waits up to 10 s for the nth request, counted from 0, to reach the endpoint, then parses its
     * "info" param as a JSON array.
     */
    private JSONArray info(String endpoint, int nth) throws Exception {
        return new JSONArray(post(endpoint, nth).get("info"));
    }

    @Test
    public void screenInOutGoesInTensAndKeepsBufferedClicks() throws Exception {
        // Three clicks are buffered first, then 11 screen events. The first screen upload holds
        // 10, the tenth being type 2 at tm 1009 (1000 + 9), and the eleventh stays behind.
        for (int i = 1; i <= 3; i++) {
            manager.clickFunction(PAGE.PAGE_A, "c" + i);
        }
        for (int i = 0; i < 11; i++) {
            manager.updateIntoPiflowScreenFun(2, 1000 + i);
        }
        JSONArray screens = info("update_into_piflow_screen", 0);
        assertEquals(10, screens.length());
        assertEquals(2, screens.getJSONObject(9).getInt("type"));
        assertEquals(1009, screens.getJSONObject(9).getLong("tm"));
        // Lets the screen upload's reply be handled on the main looper before more clicks are
        // added.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 4; i <= 6; i++) {
            manager.clickFunction(PAGE.PAGE_B, "c" + i);
        }

        // The first click upload holds 5 entries, c1 to c5. c5 comes from PAGE_B, so index 4 has
        // page 2, and c6 arrived after that upload was sent.
        JSONArray clicks = info("update_function", 0);
        assertEquals(5, clicks.length());
        assertEquals("c1", clicks.getJSONObject(0).getString("item"));
        assertEquals(2, clicks.getJSONObject(4).getInt("page"));

        // c6, added after that upload was sent, stays for the next one
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // c6 plus c7 to c11 refill the buffer, so the second click upload must begin with c6.
        for (int i = 7; i <= 11; i++) {
            manager.clickFunction(PAGE.PAGE_B, "c" + i);
        }
        assertEquals("c6", info("update_function", 1).getJSONObject(0).getString("item"));
    }

    @Test
    public void adActionsOfTheThreeFormsAreReported() throws Exception {
        // The three overloads each post their own update_ad request, and the order those arrive in
        // is not fixed, so the reports are keyed by id.
        manager.clickAd("slot1", PAGE.PAGE_A, ACTION.ACTION_CALL);
        manager.clickAd("slot2", "ad2", PAGE.PAGE_B, ACTION.ACTION_DOWNLOAD_APP);
        manager.clickAd("slot3", "ad3", PAGE.PAGE_A, ACTION.ACTION_LINK, 40, 12345L, 2, 3, ADTYPE.ADTYPE_RECOMMEND);

        Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
        for (int i = 0; i < 3; i++) {
            JSONObject ad = info("update_ad", i).getJSONObject(0);
            byId.put(ad.getString("id"), ad);
        }
        // The short form sends type 4 and action 4 for ACTION_CALL with no adid key. The middle
        // form adds adid and page 2 for PAGE_B. The long form sends action 5 for ACTION_LINK,
        // process 40, tm 12345, pos 3 and adtype 3 for ADTYPE_RECOMMEND.
        assertEquals(4, byId.get("slot1").getInt("type"));
        assertFalse(byId.get("slot1").has("adid"));
        assertEquals(4, byId.get("slot1").getInt("action"));
        assertEquals("ad2", byId.get("slot2").getString("adid"));
        assertEquals(2, byId.get("slot2").getInt("page"));
        JSONObject link = byId.get("slot3");
        assertEquals(5, link.getInt("action"));
        assertEquals(40, link.getInt("process"));
        assertEquals(12345L, link.getLong("tm"));
        assertEquals(3, link.getInt("pos"));
        assertEquals(3, link.getInt("adtype"));
    }

    @Test
    public void readCrashAndReadingTimeAreReported() throws Exception {
        manager.updateFlowRead("1001", 1, 2);
        manager.updateCrash("java.lang.NullPointerException");
        DetailDuration duration = new DetailDuration();
        duration.setId("1002");
        duration.setDuration(42000);
        duration.setCount(1);
        List<DetailDuration> durations = new ArrayList<DetailDuration>();
        durations.add(duration);
        manager.updateDetailDuration(durations);

        JSONObject read = info("update_click", 0).getJSONObject(0);
        assertEquals("1001", read.getString("id"));
        // The third argument of updateFlowRead, 2, arrives as src.
        assertEquals(2, read.getInt("src"));
        assertEquals("java.lang.NullPointerException", info("update_performance", 0).getJSONObject(0).getString("crash"));
        assertEquals(42000, info("detail_duration", 0).getJSONObject(0).getLong("duration"));
        try {
            // An empty duration list throws. detail_duration still holds only the first post, so
            // nothing more was sent.
            manager.updateDetailDuration(new ArrayList<DetailDuration>());
            throw new AssertionError("no exception");
        } catch (RuntimeException expected) {
            assertEquals(1, server.posts("detail_duration").size());
        }
    }

    @Test
    public void openTimeOfAnActivityIsReportedOnDestroyAndConfigStillWorksAfter() throws Exception {
        // The activity is only created, then taken through onCreate, window focus gained and
        // onDestroy. The page report carries its local class name as pname and a non-negative
        // ptml.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        manager.onCreate(activity);
        manager.onWindowFocusChanged(activity, true);
        manager.onDestroy();

        JSONObject page = info("update_performance", 0).getJSONObject(0).getJSONObject("page");
        assertEquals(activity.getLocalClassName(), page.getString("pname"));
        assertTrue(page.getLong("ptml") >= 0);
        // the feed view calls onDestroy each time it hides and keeps using the manager
        Answer<List<Interest>> config = new Answer<List<Interest>>();
        manager.getConfig(config);
        await(config);
        Answer<Boolean> hasNewVersion = new Answer<Boolean>();
        // hasNewVersion's value is read without await, so after getConfig it answers TRUE before
        // returning, even after onDestroy.
        manager.hasNewVersion(hasNewVersion);
        assertEquals(Boolean.TRUE, hasNewVersion.value);
    }

    @Test
    public void likeAndArticleReportAreAnswered() throws Exception {
        Answer<Result> like = new Answer<Result>();
        Answer<Result> report = new Answer<Result>();

        manager.updateLike("1001", 0, 1, like);
        manager.updateInfoReport("1001", 0, 3, report);

        assertEquals(200, await(like).value.getCode());
        assertEquals(200, await(report).value.getCode());
        // Like type 1 arrives as "like" = "1" on update_info_operate, and report type 3 as
        // "report" = "3" on update_info_report.
        assertEquals("1", post("update_info_operate", 0).get("like"));
        assertEquals("3", post("update_info_report", 0).get("report"));
    }
}
