/*
 * Tests PiflowInfoManager's feed and detail calls against NewsServer. The tests cover host lookup
 * with its expiry and saved file, a first feed request made without a uid, pages with location or
 * interest, paging limits, article detail, failures when the server is down, and cancelling.
 * manager(uid) sets the uid on MustParam before building each manager, and an empty uid makes
 * getFlows fetch one first. Failures arrive in Answer.failure, while bad arguments throw at the
 * call before any request is posted.
 */
package com.alnedex.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alnedex.se.config.URLS;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsType;
import com.alnedex.se.model.MustParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedCallsTest extends ServerTestBase {

    /**
     * Title of the first item on page 1 of the feed, expected by several tests.
     */
    private static final String SUBWAY = "城市地铁新线今日开通 沿线居民出行更便捷";

    /**
     * An empty uid stands for one not yet assigned, which makes the first feed request fetch one.
     */
    private PiflowInfoManager manager(String uid) {
        MustParam.newInstance(context).setUid(uid);
        return new PiflowInfoManager(context);
    }

    @Test
    public void checkHostAsksTheServerOnceThenReadsTheFileCache() throws Exception {
        PiflowInfoManager manager = manager("7");
        // Expiry 0 makes the in-memory host count as expired, so checkHost cannot answer from
        // memory.
        URLS.setHostExpires(0);
        Answer<Bundle> fromServer = new Answer<Bundle>();

        // checkHost returns false when it must ask the server. The answer's Bundle carries "host"
        // equal to server.base(), and the expiry is moved past the current time.
        assertFalse(manager.checkHost(fromServer));
        assertEquals(server.base(), await(fromServer).value.getString("host"));
        assertTrue(URLS.getHostExpires() > System.currentTimeMillis());

        // memory expired, as in a new process: the saved file answers, the server is not asked again
        URLS.setHostExpires(0);
        // This time checkHost returns true and answers from the saved file. The get_host count
        // staying at 1 shows no second request was made.
        assertTrue(manager.checkHost(new Answer<Bundle>()));
        assertTrue(URLS.getHostExpires() > System.currentTimeMillis());
        assertEquals(1, server.posts("get_host").size());
    }

    @Test
    public void firstFeedRequestFetchesUidAndConfigThenThePage() throws Exception {
        PiflowInfoManager manager = manager("");
        Answer<FlowNews> page = new Answer<FlowNews>();

        // With no uid, get_uid is posted exactly once. The uid it returns is then sent with both
        // get_data and config, and the page's first item is SUBWAY flagged as banner 1.
        manager.getFlows(page, 7, 1);

        FlowNews news = await(page).value;
        assertEquals(1, server.posts("get_uid").size());
        String uid = MustParam.newInstance(context).getUid();
        assertFalse(uid.isEmpty());
        assertEquals(uid, post("get_data", 0).get("uid"));
        assertEquals(SUBWAY, news.getNewsinfos().get(0).getTitle());
        assertEquals(1, news.getNewsinfos().get(0).getBanner());
        assertEquals(uid, post("config", 0).get("uid"));
    }

    @Test
    public void feedWithLocationPicksTheWidestHighScoreItemAsBanner() throws Exception {
        Answer<FlowNews> page = new Answer<FlowNews>();

        // The extra arguments are lon, lat, city and street. Page 2 still holds 7 items, its first
        // item is flagged banner 1, and lon and street reach get_data as given.
        manager("7").getFlows(page, 7, 2, "116.4", "39.9", "北京", "长安街");

        FlowNews news = await(page).value;
        assertEquals(7, news.getNewsinfos().size());
        assertEquals("古镇夜游开放 灯光秀重现千年街巷", news.getNewsinfos().get(0).getTitle());
        assertEquals(1, news.getNewsinfos().get(0).getBanner());
        Map<String, String> sent = post("get_data", 0);
        assertEquals("116.4", sent.get("lon"));
        assertEquals("长安街", sent.get("street"));
    }

    @Test
    public void feedByInterestAnswersAPage() throws Exception {
        Answer<FlowNews> page = new Answer<FlowNews>();

        manager("7").getFlows(page, 7, 1, "科技");

        assertEquals(SUBWAY, await(page).value.getNewsinfos().get(0).getTitle());
    }

    @Test
    public void pagePastTheEndIsEmptyAndPageSizeOutsideOneToThirtyThrows() throws Exception {
        PiflowInfoManager manager = manager("7");
        Answer<FlowNews> page = new Answer<FlowNews>();

        // Page 6 at 7 per page lies past the end and comes back as an empty list, not a failure.
        manager.getFlows(page, 7, 6);
        assertEquals(0, await(page).value.getNewsinfos().size());

        try {
            // Page size 31 is outside 1 to 30 and throws. get_data still has only the page 6
            // request, so nothing was sent.
            manager.getFlows(new Answer<FlowNews>(), 31, 1);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(1, server.posts("get_data").size());
        }
    }

    @Test
    public void detailHasContentAdsAndRecommends() throws Exception {
        Answer<FlowNewsDetail> answer = new Answer<FlowNewsDetail>();

        manager("7").getFlowinfoDetail(answer, "1001", 0, "");

        FlowNewsDetail detail = await(answer).value;
        // The detail URL is the server's page endpoint for 1001, with 12 comments. The first type
        // entry is the opening paragraph, the last entry carries the image ad with an ad count of
        // 1, and the recommends start with a phone launch story.
        assertEquals(server.base() + "page?id=1001", detail.getUrl());
        assertEquals(12, detail.getCommNum());
        assertEquals("今天上午，城市地铁新线正式开通运营。", detail.getNewsTypeList().get(0).getText());
        FlowNewsType ad = detail.getNewsTypeList().get(detail.getNewsTypeList().size() - 1);
        assertNotNull(ad.getImgAd());
        assertEquals(1, detail.getAdCount());
        assertEquals("国产手机新品发布 续航成最大亮点", detail.getRecommendList().get(0).getTitle());
    }

    @Test(expected = RuntimeException.class)
    public void detailOfAnEmptyIdThrows() {
        // An empty article id throws at the call, before any request.
        manager("7").getFlowinfoDetail(new Answer<FlowNewsDetail>(), "", 0, "");
    }

    @Test
    public void serverDownFailsUidFeedAndDetail() throws Exception {
        // With the server stopped, every path fails through its Answer: the missing-uid feed at
        // the uid step, and with uid 7 the page, the detail and the raw JSON feed.
        server.stop();
        Answer<FlowNews> noUid = new Answer<FlowNews>();
        manager("").getFlows(noUid, 7, 1);
        assertNotNull(await(noUid).failure);

        Answer<FlowNews> page = new Answer<FlowNews>();
        Answer<FlowNewsDetail> detail = new Answer<FlowNewsDetail>();
        PiflowInfoManager manager = manager("7");
        manager.getFlows(page, 7, 1);
        manager.getFlowinfoDetail(detail, "1001", 0, "");
        assertNotNull(await(page).failure);
        assertNotNull(await(detail).failure);
        Answer<JSONObject> json = new Answer<JSONObject>();
        manager.getFlowsJson(json, 7, 1);
        assertNotNull(await(json).failure);
    }

    @Test
    public void cancelAllRequestDropsTheAnswerOfAPendingCall() throws Exception {
        PiflowInfoManager manager = manager("7");
        Answer<FlowNewsDetail> cancelled = new Answer<FlowNewsDetail>();
        Answer<FlowNewsDetail> later = new Answer<FlowNewsDetail>();

        // The cancelled call starts before cancelAllRequest and the later one after it, so only
        // the first is dropped.
        manager.getFlowinfoDetail(cancelled, "1001", 0, "");
        manager.cancelAllRequest();
        manager.getFlowinfoDetail(later, "1002", 0, "");

        // The later answer marks that replies have come back. The extra 200 ms and looper idle
        // leave room for a late delivery of the cancelled call, and its done must stay false.
        await(later);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.done);
    }
}
