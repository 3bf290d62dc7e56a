/*
 * Opens the web page passed in the starting intent inside a WebView, with a back button and a
 * refresh button. init runs after setContentView so the views exist when initViews looks them up.
 * initData hands the url, user agent, referer and the bp and opw extras to
 * WebViewToolsBiz.loadUrl, then, when the ad flag is set, reports one link click of the ad stamped
 * with the current time. The WebView follows the activity through resume, pause and destroy.
 */
package com.alnedex.newpiflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.biz.WebViewToolsBiz;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.StringTools;

/**
 * Shows the link "web_url" with the given user agent and referer. Starters that open an ad set
 * KEY_ISADUPDATE, and the open is then reported as a link click of the ad ("id", "adid", "type",
 * "page" 1 feed / 2 detail, "pos", "adtype").
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar loadingPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wpg_wf_news_web_fragment);
        init();
    }

    @Override
    protected void init() {
        initMembers();
        initViews();
        initData();
    }

    @Override
    protected void initMembers() {
    }

    @Override
    protected void initViews() {
        // These lookups need the layout set in onCreate; findViewById returns null before
        // setContentView.
        webView = (WebView) findViewById(R.id.wf_web_webView);
        loadingPb = (ProgressBar) findViewById(R.id.wf_web_loadingpb);
        findViewById(R.id.wf_iv_back).setOnClickListener(this);
        findViewById(R.id.wf_iv_refresh).setOnClickListener(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingPb.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a reload or a new
                // page starts below 100.
                loadingPb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        String url = it.getStringExtra("web_url");
        // Without a url there is nothing to show, so the activity closes at once; the return also
        // keeps the ad click from being reported.
        if (StringTools.isEmpty(url)) {
            finish();
            return;
        }
        WebViewToolsBiz.loadUrl(this, url, it.getStringExtra("ua"), it.getStringExtra("rf"),
                it.getIntExtra("bp", 0), it.getStringExtra("opw"), webView);
        if (it.getBooleanExtra("KEY_ISADUPDATE", false)) {
            // Any page value other than 2, including a missing extra, is reported as the feed
            // page.
            PiflowInfoManager.PAGE page = it.getIntExtra("page", 1) == 2 ? PiflowInfoManager.PAGE.PAGE_B
                    : PiflowInfoManager.PAGE.PAGE_A;
            // adtype is the reported code: 1..6 are the ADTYPE constants in order, other values
            // report none.
            int adtype = it.getIntExtra("adtype", 0);
            // For example, adtype 3 picks values()[2], the third constant, while 0 or 7 fall to
            // ADTYPE_DEFAULT.
            PiflowInfoManager.ADTYPE adType = adtype >= 1 && adtype <= 6
                    ? PiflowInfoManager.ADTYPE.values()[adtype - 1] : PiflowInfoManager.ADTYPE.ADTYPE_DEFAULT;
            new PiflowInfoManager(this).clickAd(it.getStringExtra("id"), it.getStringExtra("adid"), page,
                    PiflowInfoManager.ACTION.ACTION_LINK, 0, System.currentTimeMillis(),
                    it.getIntExtra("type", -1), it.getIntExtra("pos", -1), adType);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wf_iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.wf_iv_refresh) {
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history and only closes the screen on the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // destroy frees the WebView's resources, so webView must not be used after this point.
        webView.destroy();
        super.onDestroy();
    }
}
