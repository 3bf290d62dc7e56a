/*
 * loadUrl does nothing for a null view or an empty url. Otherwise it turns on JavaScript and DOM
 * storage, fits wide pages to the screen, sets UTF-8 as the default encoding and the user agent
 * when one is given. It then loads the url, adding a Referer header when one is given.
 */
package com.alnedex.newpiflow.biz;

import java.util.HashMap;
import java.util.Map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnedex.se.tools.StringTools;

/**
 * Loads article and ad pages into a WebView with the user agent and referer the article names.
 */
public class WebViewToolsBiz {

    /**
     * @param ua user agent, the WebView's own when empty
     * @param rf referer header, none when empty
     * @param bp page type and opw user id of the article; they travel with it to WebActivity and
     *            loading needs neither
     */
    public static void loadUrl(Context context, String url, String ua, String rf, int bp, String opw,
            WebView webView) {
        // Neither the settings nor the page change in this case.
        if (webView == null || StringTools.isEmpty(url)) {
            return;
        }
        initSettings(webView.getSettings(), ua);
        // Sized for the single Referer entry; the map stays empty when rf is empty, and the page
        // then loads with no extra headers.
        Map<String, String> headers = new HashMap<String, String>(1);
        if (StringTools.isNotEmpty(rf)) {
            headers.put("Referer", rf);
        }
        webView.loadUrl(url, headers);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void initSettings(WebSettings settings, String ua) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode shows pages laid out for a wide screen zoomed out to
        // fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // The user agent stays on this WebView's settings for later loads too, and an empty ua
        // leaves whatever string it already had.
        if (StringTools.isNotEmpty(ua)) {
            settings.setUserAgentString(ua);
        }
    }
}
