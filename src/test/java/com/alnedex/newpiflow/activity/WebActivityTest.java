/*
 * Robolectric tests for the web screen, opened with the URL in "web_url" plus optional extras.
 * They check that an ad's click report reaches update_ad with the intent's fields, that a plain
 * link reports nothing and that back finishes at the first page. They also check that ua and rf
 * set the user agent and Referer header, and that refresh and back go to the WebView when it can
 * go back. Reports are sent asynchronously, so the tests sleep and idle the main looper before
 * reading the server's recorded posts.
 */
package com.alnedex.newpiflow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.ServerTestBase;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends ServerTestBase {

    private WebActivity open(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private Intent link(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("web_url", url);
    }

    @Test
    public void recommendAdShowsItsLinkAndReportsTheClick() throws Exception {
        String url = server.base() + "page?id=1001";
        // These extras describe an ad click, and each of them should appear in the report checked
        // below.
        WebActivity activity = open(link(url).putExtra("first", 2).putExtra("actionUpload", true)
                .putExtra("type", 5).putExtra("id", "1001").putExtra("page", 2).putExtra("adid", "9005")
                .putExtra("KEY_ISADUPDATE", true).putExtra("pos", 3).putExtra("adtype", 3));
        WebView webView = (WebView) activity.findViewById(R.id.wf_web_webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Polls at most 100 times at 50 ms, about five seconds, idling the main looper each round,
        // and stops as soon as a report is recorded.
        for (int i = 0; i < 100 && server.posts("update_ad").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // info carries a JSON array as text, and only its first entry is checked.
        JSONObject report = new JSONArray(server.posts("update_ad").get(0).get("info")).getJSONObject(0);
        assertEquals("1001", report.getString("id"));
        assertEquals("9005", report.getString("adid"));
        assertEquals(2, report.getInt("page"));
        assertEquals(5, report.getInt("action"));
        assertEquals(3, report.getInt("adtype"));
        assertEquals(3, report.getInt("pos"));
    }

    @Test
    public void plainLinkReportsNothingAndBackClosesAtTheFirstPage() throws Exception {
        WebActivity activity = open(link(server.base() + "page?id=1002"));
        activity.findViewById(R.id.wf_iv_back).performClick();
        assertTrue(activity.isFinishing());
        // Waits and idles so that a late ad report would be recorded before asserting that none
        // exists.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.posts("update_ad").isEmpty());
    }

    @Test
    public void tappedArticleLinkKeepsUaAndRefererRefreshesAndGoesBack() throws Exception {
        String referer = server.base() + "page?id=1012";
        WebActivity activity = open(link(server.base() + "page?id=1013").putExtra("ua", "PiflowReader/1.0")
                .putExtra("rf", referer).putExtra("bp", 1).putExtra("opw", "7"));
        WebView webView = (WebView) activity.findViewById(R.id.wf_web_webView);
        assertEquals("PiflowReader/1.0", webView.getSettings().getUserAgentString());
        // The rf extra is sent as a Referer header with the load, not as part of the URL.
        assertEquals(referer, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        activity.findViewById(R.id.wf_iv_refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // Once the WebView can go back, the back button navigates inside it and the activity stays
        // open.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.wf_iv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
