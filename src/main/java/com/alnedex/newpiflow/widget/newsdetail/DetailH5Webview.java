/*
 * Hosts a DetailWebView under a bar with back and reset buttons, a URL field and a progress bar,
 * and reports how each page load goes to a DetailH5Callback. The URL and the ua, rf, bp and opw
 * values come from the constructor or changeByInfo. They are passed along on every
 * WebViewToolsBiz.loadUrl call, and to WebActivity when a link is followed. webviewloaddata
 * installs the touch listener and both clients before it loads, while loadUrl and reloadWeb only
 * load again and rely on those handlers. The isWebLoading, isWebViewPageFinish, isWebClick and
 * isWebViewLoadError flags are shared by the handlers and the public methods.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.biz.WebViewToolsBiz;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

@SuppressLint("SetJavaScriptEnabled")
public class DetailH5Webview extends LinearLayout implements View.OnClickListener{
	/**
	 * Cast to Activity when the back button is clicked, so the context given here must be an
	 * Activity for that click to work.
	 */
	private Context mContext;
	private View thisView;
	private ProgressBar webPb;
	private DetailWebView mWebView;
	private ImageView goback;
	private ImageView reset;
	private EditText urlEt;
	/**
	 * Stored as given and passed unchanged, with rf, bp and opw, to every WebViewToolsBiz.loadUrl
	 * call and as extras to WebActivity.
	 */
	private String ua;
	private String rf;
	private String opw;
	private int bp;
	/**
	 * True after a page finishes without error or after any load error; while false, the touch
	 * listener consumes every touch.
	 */
	private boolean isWebViewPageFinish = false;
	/**
	 * Set by a finger-down on a finished page and cleared by the next shouldOverrideUrlLoading,
	 * which then treats that navigation as a tap on a link.
	 */
	private boolean isWebClick = false;
	/**
	 * Time of the last WebActivity launch; another link tapped within 1000 ms of it is dropped.
	 */
	private long webClickTime = 0;
	private DetailH5Callback mDetailH5Callback;
	public static final String WEBVIEW_TEXTSIZE_MODE_KEY = "WEBVIEW_TEXTSIZE_MODE_KEY";
	private String mHUrl;
	/**
	 * Gates recordDetailDurationInfo and the one-time updateFlowRead; both are skipped while
	 * false.
	 */
	private boolean selfShowing;
	public static final int TEXTSIZE_MODE_SMALLER = 0;
	public static final int TEXTSIZE_MODE_NORMAL = 1;
	public static final int TEXTSIZE_MODE_LARGER = 2;
	public static final int TEXTSIZE_MODE_LARGEST = 3;
	/**
	 * updateFlowRead fires only while this is 0; webViewFinishCountadd raises it too, so calling
	 * that first suppresses the call.
	 */
	private int webViewFinishCount = 0;
	private View mWebLine;

	/**
	 * Set by onReceivedError; makes onPageFinished skip the success callbacks, and reloadWeb acts
	 * only while it is set.
	 */
	private boolean isWebViewLoadError;
	/**
	 * Set on page start and on every progress report, cleared on page finish and by reset; load
	 * methods return early while it is true.
	 */
	private boolean isWebLoading;
	/**
	 * Time of the last handled reset click, used for the 1000 ms throttle in onClick.
	 */
	private long webRefreshTime;

	/**
	 * Leaves mHUrl, ua, rf, bp and opw unset until changeByInfo supplies them.
	 */
	public DetailH5Webview(Context context) {
		super(context);
		mContext = context;
		initViews(context);
	}

	/**
	 * Stores the page settings and builds the views but does not load; loading starts with
	 * webviewloaddata.
	 */
	public DetailH5Webview(Context context, String url, String UA, String referer, int customPageT, String userId) {
		super(context);
		init(context, url, UA, referer, customPageT, userId);
	}

	private void init(Context context,  String url, String UA, String referer, int customPageT, String userId){
		mContext = context;
		mHUrl = url;
		ua = UA;
		rf = referer;
		bp = customPageT;
		opw = userId;
		initViews(context);
	}

	/**
	 * Replaces the page settings and shows the new URL in urlEt without loading it; the next load
	 * call uses the new values.
	 */
	public void changeByInfo(Context context,  String url, String UA, String referer, int customPageT, String userId){
		mContext = context;
		mHUrl = url;
		ua = UA;
		rf = referer;
		bp = customPageT;
		opw = userId;
		setUrlEtText();
	}

	/**
	 * Inflates the layout into this view and binds its children; only the two buttons get click
	 * handling here, and the web view's handlers come from webviewloaddata.
	 */
	@SuppressLint("JavascriptInterface")
	private void initViews(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		this.setOrientation(LinearLayout.VERTICAL);
		thisView = inflater.inflate(R.layout.ya_detail_h5_webview, this);
		goback = (ImageView)thisView.findViewById(R.id.goback);
		reset = (ImageView)thisView.findViewById(R.id.reset);
		urlEt = (EditText)thisView.findViewById(R.id.detail_action_bar_et);
		// Writes mHUrl back when the field loses focus, so text typed into it is discarded;
		// nothing here reads the field's text.
		urlEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					setUrlEtText();
				}
			}
		});
		urlEt.setSelected(true);
		
		webPb = (ProgressBar)thisView.findViewById(R.id.wf_web_loadingpb);
		
		mWebView = (DetailWebView)this.findViewById(R.id.detail_webview);
		mWebLine = this.findViewById(R.id.web_line);

		goback.setOnClickListener(this);
		reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			LogTools.showLog("web_click", "-----点击了 back----");
			((Activity)mContext).finish();
			break;
			case R.id.reset:
				// Resets are throttled: with the last handled reset at t=5000 ms, a click at 5600
				// gives 600, not over 1000, and is ignored.
				if(mWebView!=null && Math.abs(System.currentTimeMillis()-webRefreshTime)>1000L){
					LogTools.showLog("web_click", "-----点击了 reset----");
					if(mDetailH5Callback!=null){
						mDetailH5Callback.setloadSuccessFalse();
						mDetailH5Callback.startClickReset();
					}
					// Clears the page state, hides and stops the web view and empties its cache
					// and history before asking the callback to load again; the timers paused here
					// are resumed by webviewloaddata.
					isWebViewPageFinish = false;
					isWebClick = false;
					mWebView.setVisibility(GONE);
					mWebView.stopLoading();
					mWebView.removeAllViews();
					mWebView.clearCache(true);
					mWebView.clearHistory();
					webViewOnPause();
					// Cleared so the load that was just stopped does not make webviewloaddata or
					// loadUrl return early.
					isWebLoading = false;
					if(mDetailH5Callback!=null){
						mDetailH5Callback.loadAllData();
					}
					webRefreshTime = System.currentTimeMillis();
				}
				break;
			}
	}
	
	private void setUrlEtText(){
		urlEt.setText(mHUrl);
	}
	
	public void setDetailH5Callback(DetailH5Callback detailH5Callback){
		this.mDetailH5Callback = detailH5Callback;
	}
	
	/**
	 * Skipped while a load runs; otherwise hides and resumes the web view, applies the stored text
	 * size, replaces all its handlers, then loads mHUrl.
	 */
	public void webviewloaddata(){
		if(mWebView!=null && !isWebLoading){
			mWebView.setVisibility(GONE);
			mWebView.requestLayout();
			mWebView.onResume();
			mWebView.resumeTimers();
			changeTextSize();
			isWebViewLoadError = false;
			// Until the page has finished, the listener returns true and consumes every touch, so
			// the page cannot be used during a load; afterwards it returns false and the web view
			// handles touches.
			mWebView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Every finger-down is counted, but only one on a finished page marks the
						// next navigation as a tap.
						if(mDetailH5Callback!=null) mDetailH5Callback.saveDetailDurationTouchCount();
						LogTools.showLog("web_click", "点击了 : ");
						if(isWebViewPageFinish){
							isWebClick = true;
						}
						break;

					default:
						break;
					}
					return isWebViewPageFinish?false:true;
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Called on every progress report above 50 while selfShowing, so one load can
					// trigger it several times.
					if(newProgress> 50) {
						if (selfShowing) {
							if(mDetailH5Callback!=null){
								mDetailH5Callback.recordDetailDurationInfo();
							}
						}
					}

					if(webPb!=null){
						webPb.setProgress(newProgress);
						if(newProgress>=100){
							webPb.setVisibility(View.INVISIBLE);
						}else{
							webPb.setVisibility(View.VISIBLE);
						}
					}
					LogTools.showLog("web_click", "onProgressChanged : " + newProgress);
					isWebLoading = true;
					// The web view stays hidden until progress passes 70: 65 keeps it GONE, 80
					// shows it.
					if(newProgress>70){
						mWebView.setVisibility(VISIBLE);
					}else{
						mWebView.setVisibility(GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});

			mWebView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// Success callbacks need both no error and a shown web view; isShown is false
					// if progress never passed 70 and the view is still GONE.
					if(!isWebViewLoadError){
						isWebViewPageFinish = true;
						if(mDetailH5Callback!=null && mWebView.isShown()){
							mDetailH5Callback.loadData();
							mDetailH5Callback.loadAllDataFinish();
						}
					}

					// updateFlowRead fires on the first finished page only, and only while
					// selfShowing; the count is not raised when selfShowing is false.
					if (selfShowing) {
						if (webViewFinishCount == 0) {
							if (mDetailH5Callback != null) {
								mDetailH5Callback.updateFlowRead();
							}
							webViewFinishCount++;
						}
					}
					super.onPageFinished(view, url);
					isWebLoading = false;
					LogTools.showLog("web_click", "onPageFinished time: "+System.currentTimeMillis()+" url: "+url+" isWebViewPageFinish : "+isWebViewPageFinish);
				}
				@Override
				public void onPageStarted(WebView view, String url,Bitmap favicon) {
					LogTools.showLog("web_click", "onPageStarted : ");
					isWebViewPageFinish = false;
					isWebLoading = true;
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					LogTools.showLog("web_click", "onReceivedError : ");
					isWebViewLoadError = true;
					if(mDetailH5Callback!=null) mDetailH5Callback.loadFail();
					// An error also counts as finished, so touches stop being consumed and taps on
					// the error page are treated as link taps.
					isWebViewPageFinish = true;
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogTools.showLog("HitTestResult","shouldOverrideUrlLoading url : "+url);

					// A tapped link starting with "tel" opens the dialer; any other opens
					// WebActivity with the same settings, at most once per 1000 ms.
					if(isWebClick){
						isWebClick = false;
						if(url.indexOf("tel")==0){
							try {
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							if(Math.abs(System.currentTimeMillis()-webClickTime)>1000L){
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra("web_url", url);
								intent.putExtra("ua", ua);
								intent.putExtra("rf", rf);
								intent.putExtra("bp", bp);
								intent.putExtra("opw", opw);
								mContext.startActivity(intent);
								webClickTime = System.currentTimeMillis();
							}
						}
					}else if (!isWebClick && !isWebViewPageFinish) {
						isWebViewPageFinish = false;
						LogTools.showLog("web_click", "shouldOverrideUrlLoading  url: "+url+" isWebViewPageFinish : "+isWebViewPageFinish);
						WebViewToolsBiz.loadUrl(mContext, url, ua, rf, bp, opw, view);
					}
					// Returning true keeps the web view from navigating by itself, so every URL
					// goes through the branches above.
					return true;
				}
			});

			// When StringTools.isNotEmpty rejects mHUrl, loadFail is reported instead of loading.
			if(StringTools.isNotEmpty(mHUrl)){
				if(urlEt!=null) urlEt.setText(mHUrl);
				WebViewToolsBiz.loadUrl(mContext, mHUrl, ua, rf, bp, opw, mWebView);
			}else{
				if(mDetailH5Callback!=null) mDetailH5Callback.loadFail();
			}
			LogTools.showLog("web", "url: "+mHUrl);
		}
	}

	public void setSelfShowing(boolean selfShowing){
		this.selfShowing = selfShowing;
	}

	public void showBottomLine(){
		mWebLine.setVisibility(VISIBLE);
	}

	/**
	 * Loads mHUrl again with the handlers already installed, without hiding the view or reapplying
	 * the text size; does nothing while a load runs.
	 */
	public void loadUrl(){
		if(!isWebLoading){
			isWebViewLoadError = false;
			isWebClick = false;
			WebViewToolsBiz.loadUrl(mContext, mHUrl, ua, rf, bp, opw, mWebView);
			isWebClick = false;
		}
	}

	/**
	 * Retries mHUrl only after a load error and while no load runs, returning true just when it
	 * started that retry.
	 */
	public boolean reloadWeb(){
		boolean result = false;
		if(isWebViewLoadError && !isWebLoading){
			isWebViewLoadError = false;
			isWebClick = false;
			WebViewToolsBiz.loadUrl(mContext, mHUrl, ua, rf, bp, opw, mWebView);
			isWebClick = false;
			result = true;
		}
		return result;
	}

	/**
	 * Clears any pending tap before the full load, so the first navigation is not taken as a link
	 * tap.
	 */
	public void webLoadAllData(){
		isWebClick = false;
		webviewloaddata();
	}
	
	public int getWebViewFinishCount(){
		return webViewFinishCount;
	}
	
	public void webViewFinishCountadd(){
		webViewFinishCount++;
	}
	
	public void webViewOnResume(){
		mWebView.onResume();
		mWebView.resumeTimers();
	}
	
	/**
	 * pauseTimers and resumeTimers act on every web view in the process, not only this one.
	 */
	public void webViewOnPause(){
		mWebView.onPause();
		mWebView.pauseTimers();
	}
	
	/**
	 * Maps the stored mode one WebSettings step lower: SMALLER to SMALLEST, NORMAL to SMALLER,
	 * LARGER to NORMAL, LARGEST to LARGER; any other value leaves the setting as it is.
	 */
	public void changeTextSize(){
		int textSizeMode = Tools.getInformain(WEBVIEW_TEXTSIZE_MODE_KEY, TEXTSIZE_MODE_NORMAL, this.getContext());
		LogTools.showLog("changeTextSize", "textSize: "+textSizeMode);
		switch (textSizeMode) {
		case TEXTSIZE_MODE_SMALLER:
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case TEXTSIZE_MODE_NORMAL:
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case TEXTSIZE_MODE_LARGER:
			mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case TEXTSIZE_MODE_LARGEST:
			mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;
		}
	}
	
	/**
	 * Stops, empties and destroys the web view, printing any exception; the field still points to
	 * it, but the destroyed view must not be used again.
	 */
	public void release(){
		try {
			if(mWebView!=null){
				mWebView.stopLoading();
				mWebView.removeAllViews();
				mWebView.clearCache(true);
				mWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadData and loadAllDataFinish follow a successful finish, loadFail an error or rejected
	 * URL, setloadSuccessFalse, startClickReset and loadAllData a reset, and
	 * saveDetailDurationTouchCount each finger-down.
	 */
	public interface DetailH5Callback{
		public void loadData();
		public void loadFail();
		public void loadAllData();
		public void loadAllDataFinish();
		public void saveDetailDurationTouchCount();
		public void updateFlowRead();
		public void recordDetailDurationInfo();
		public void setloadSuccessFalse();
		public void startClickReset();
	}
}
