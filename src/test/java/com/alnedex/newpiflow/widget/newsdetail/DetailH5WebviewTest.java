/*
 * Builds a DetailH5Webview for a test-server page and calls its WebViewClient callbacks by hand,
 * in the order a real load would fire them. It covers a failed load, a reload that succeeds, a
 * tapped link that opens in a new activity, and the back button.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailH5WebviewTest extends ServerTestBase {

    @Test
    public void loadsItsPageRetriesAfterAFailureThenOpensTappedLinksAndGoesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.base() + "page?id=1012";
        // The user-agent string passed here must appear unchanged in the WebView settings checked
        // below.
        DetailH5Webview h5 = new DetailH5Webview(activity, url, "PiflowReader/1.0", server.base(), 1, "7");
        activity.setContentView(h5);
        h5.webviewloaddata();
        WebView web = (WebView) h5.findViewById(R.id.detail_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("PiflowReader/1.0", web.getSettings().getUserAgentString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Failing the first load makes the next reloadWeb
        // call return true.
        client.onReceivedError(web, -2, "offline", url);
        client.onPageFinished(web, url);
        assertTrue(h5.reloadWeb());
        // This second start and finish pair is the successful reload. The link check that follows
        // runs on a page that has loaded.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        long now = SystemClock.uptimeMillis();
        // A down event is dispatched first, so the next link load follows a touch on the page. The
        // link must then start a new activity with the address in its web_url extra.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        client.shouldOverrideUrlLoading(web, server.base() + "page?id=1013");
        assertEquals(server.base() + "page?id=1013", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        // The goback button must finish the hosting activity.
        h5.findViewById(R.id.goback).performClick();
        assertTrue(activity.isFinishing());
    }
}
