/*
 * Exercises the per-context singleton pool that pins a top banner ad above the feed. Banners are
 * queued with addAdTop. showNextTopAd pins the next one through the ChangeState callback, but only
 * after onAdTopShow reports that the pinned one was seen. release drops the singleton, so
 * getInstance then builds a fresh, empty pool. A second test points the URL host at a stub server
 * and checks that a click on the pinned banner posts exactly one update_ad report.
 */
package com.alnedex.newpiflow.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.alnedex.newpiflow.model.TopFlownewsInfo;
import com.alnedex.se.NContext;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.stub.NewsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTopDataPoolTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records each ChangeState callback as text so the test can compare the whole call sequence at
     * once.
     */
    private final List<String> calls = new ArrayList<String>();
    private NewsServer server;

    @After
    public void tearDown() {
        // Releasing the singleton after each test keeps queued banners and the callback from
        // carrying into the next test.
        AdTopDataPool.getInstance(context).release();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void pinsQueuedBannersInTurnOnceThePinnedOneWasSeen() {
        AdTopDataPool pool = AdTopDataPool.getInstance(context);
        pool.setmChangeState(new AdTopDataPool.ChangeState() {
            @Override
            public void removeAd(boolean reset) {
                calls.add("remove " + reset);
            }

            @Override
            public void addAd(FlowNewsinfo info, int adHeight, View view, boolean shouldAd) {
                calls.add("add " + info.getId() + " " + adHeight + " " + shouldAd + " " + view.getTag());
            }
        });
        // With an empty queue and nothing pinned, no callback fires.
        pool.showNextTopAd();
        assertTrue(calls.isEmpty());

        pool.addAdTop(banner("a", 300));
        pool.addAdTop(banner("b", 200));
        // First pin: a is added with height 300, shouldAd true and its own view, whose tag is the
        // banner id.
        pool.showNextTopAd();
        assertEquals("a", pool.getAdTop().getNewsinfo().getId());
        // Not yet scrolled back to it: a stays.
        pool.showNextTopAd();
        pool.onAdTopShow();
        // After onAdTopShow, this call removes a with reset true and then adds b with height 200.
        pool.showNextTopAd();
        assertEquals("b", pool.getAdTop().getNewsinfo().getId());
        // Nothing left to pin: b stays.
        pool.onAdTopShow();
        // The queue is empty after b, so this call makes no callback and the list holds exactly
        // three entries.
        pool.showNextTopAd();
        assertEquals("[add a 300 true a, remove true, add b 200 true b]", calls.toString());

        pool.release();
        // A second release on an already released pool must not throw.
        pool.release();
        AdTopDataPool fresh = AdTopDataPool.getInstance(context);
        assertNotSame(pool, fresh);
        assertNull(fresh.getAdTop());
        // The fresh pool has no queue and no callback set, so the call count stays at three.
        fresh.showNextTopAd();
        assertEquals(3, calls.size());
    }

    @Test
    public void clickOnThePinnedBannerIsReportedAsTopBannerAd() throws Exception {
        server = NewsServer.start(0);
        URLS.setHost(server.base());
        // Clears the shared context so that it is rebuilt against the stub host set just before.
        NContext.release();
        AdTopDataPool pool = AdTopDataPool.getInstance(context);
        // Clicked with nothing pinned; the single post expected later shows that this click sends
        // no report.
        pool.onAdTopClick();
        pool.setmChangeState(new AdTopDataPool.ChangeState() {
            @Override
            public void removeAd(boolean reset) {
            }

            @Override
            public void addAd(FlowNewsinfo info, int adHeight, View view, boolean shouldAd) {
            }
        });
        pool.addAdTop(banner("1027", 300));
        pool.showNextTopAd();
        pool.onAdTopClick();

        // The report is posted asynchronously; waits up to about five seconds for it.
        for (int i = 0; i < 100 && server.posts("update_ad").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.posts("update_ad").size());
        JSONObject ad = new JSONArray(server.posts("update_ad").get(0).get("info")).getJSONObject(0);
        assertEquals("1027", ad.getString("id"));
        // The report repeats the banner id as adid, carries type 5 from the banner's info, and
        // carries adtype 1.
        assertEquals("1027", ad.getString("adid"));
        assertEquals(1, ad.getInt("adtype"));
        assertEquals(5, ad.getInt("type"));
    }

    /**
     * Builds a queued banner with type 5, banner flag 1 and a fresh View tagged with the id, so
     * that addAd calls can be told apart.
     */
    private TopFlownewsInfo banner(String id, int height) {
        FlowNewsinfo info = new FlowNewsinfo();
        info.setId(id);
        info.setType(5);
        info.setBanner(1);
        View view = new View(context);
        view.setTag(id);
        return new TopFlownewsInfo(view, height, info);
    }
}
