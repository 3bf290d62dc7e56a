/*
 * A news-detail row that advertises an app and, when clicked, acts according to appState.
 * NOT_DOWNLOADED starts a download through DownloadService, FINISH_DOWNLOAD opens the saved APK
 * for install, and HAS_INSTALL launches the app. Every action first checks piflowInfoManager and,
 * when it is set, reports the click with PAGE_B and an action code. The download branch also tells
 * an optional NoNetCallBack whether a network was found. After the action, click restyles the
 * title, using flagInstall to choose the icon and text color.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.tools.SdcardUtil;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.uiLogic.ArticleAdViewLogic;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.util.List;

public class RecommendAdItemView extends RelativeLayout {
	
	/**
	 * Ad action kinds for callers comparing against getType.
	 */
	public static final int APPDOWNLOAD = 0;
	public static final int PHONECALL = 1;
    public static final int OPENLINK = 2;
	
	
	private String adid;
	private TextView titleTv;
	private View line;
	private int type;
 
	private String linkUrl;
	private String cpApk;
	private String appName;
	private String className;
	private String pkName;
	private String infoId;
	
	private ArticleAdViewLogic.AppState appState;
	private Context mContext;
	private boolean flagInstall = false;
	private PiflowInfoManager piflowInfoManager;
	
	private View itemLy;
	
	/**
	 * apkUrl is both the download source and, through its file name, the name of the saved file
	 * that installApk opens. Inflating with attachToRoot true makes itemLy this view itself.
	 */
	public RecommendAdItemView(Context context,String infoId,String appName,String apkUrl,String className,String pkName,String adid) {
		super(context);
		mContext = context;
		appState = ArticleAdViewLogic.AppState.NOT_DOWNLOADED;
		this.infoId = infoId;
		this.appName = appName;
		this.cpApk = apkUrl;
		this.className = className;
		this.pkName = pkName;
		this.adid = adid;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLy = layoutInflater.inflate(R.layout.detail_recommend_item,
				this, true );
		initView(context);
	}

	public int getType() {
		return type;
	}

	private void initView(Context context){
		titleTv = (TextView) findViewById(R.id.recommend_title);
		line = findViewById(R.id.recommend_line);
		// 14 dp is converted to pixels and set in PX units, so the size follows screen density but
		// not the user's font-size setting.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 14));
		titleTv.setText(R.string.detail_comment_ad);
	}

	/**
	 * The state's action runs first, and the title is restyled afterwards.
	 */
	public void click(int mode) {
		//开始下载或者打开网页
		actionByAppState(appState);
		LogTools.showLog("hui", "--click----------------");
		changeReadUi(mode);
	}

	public void changeThemeMode(int mode){
			// The divider and background always use the day palette; mode is only passed on to
			// changeReadUi, which styles by flagInstall.
			line.setBackgroundColor(Color.parseColor("#d9d9d9"));
			itemLy.setBackgroundResource(R.drawable.recom_item_btn_selector_day);
		
		changeReadUi(mode);
	}
	
	
	public void changeReadUi(int mode){
		Drawable drawable = null;
			// flagInstall false gives the grey read icon with #999999 text; true gives the plain
			// day icon with darker #555555 text.
			if(!flagInstall){//未安装
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_day_read);
				titleTv.setTextColor(Color.parseColor("#999999"));
			}else{//已安装状态
				drawable = getResources().getDrawable(R.drawable.little_circle_icon_day);
				titleTv.setTextColor(Color.parseColor("#555555"));
			}

		
		// setCompoundDrawables draws nothing without explicit bounds, so the drawable's minimum
		// size is set first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 根据appState执行相应操作
	 */
	private void actionByAppState(ArticleAdViewLogic.AppState appState){
		// With a network a toast shows, the download starts, the click is reported and
		// onHasNetCallBack fires; without one only the error toast and onNoNetCallBack fire, and
		// appState is left as it is.
		if (appState == ArticleAdViewLogic.AppState.NOT_DOWNLOADED) {
			if (NetWorkUtil.isNetworkAvailable(mContext)) {
				ToastTools.showToast(getContext(), R.string.detail_recommend_loding);
				startDownload(infoId, appName, cpApk);
				if (piflowInfoManager != null) {
					piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_DOWNLOAD_APP);
				}
				if (noNetCallBack != null) {
					noNetCallBack.onHasNetCallBack();
				}
			}else{
				ToastTools.showToast(mContext, R.string.load_net_error);
				if (noNetCallBack != null) {
					noNetCallBack.onNoNetCallBack();
				}
			}
		}else if(appState == ArticleAdViewLogic.AppState.FINISH_DOWNLOAD){
			// Opens the file in appCache that is named after the APK URL; see installApk for how
			// the path is built.
			installApk(cpApk,mContext);
			if (piflowInfoManager != null) {
			  piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_INSTALL_APP);
			}
		}else if(appState == ArticleAdViewLogic.AppState.HAS_INSTALL){
			startAppActivity(pkName, className);
			if (piflowInfoManager != null) {
		        piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_OPEN_APP);
			}
		}
	}
	
	//查找到该应用相应的包名打开第一个打开
	
	private void startAppActivity(String packageName, String className) {

		// Lists every launcher activity and takes the first one whose package name matches,
		// ignoring case; if none match, nothing is started and no message is shown.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo app = null;

		List<ResolveInfo> apps = mContext.getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		int count = apps.size();
		for (int j = 0; j < count; j++) {
			if (apps.get(j).activityInfo.packageName.equalsIgnoreCase(packageName)) {
				app = apps.get(j);
				break;
			}
		}
		if (app != null) {

			// A non-empty className opens that exact component and passes linkUrl as the "url"
			// extra; otherwise the launcher entry found above is started.
			if (StringTools.isNotEmpty(className)) {
				LogTools.showLog("wf", "广告包名：" + packageName + "  act名:" + className);
				LogTools.showLog("wf", "广告linkUrl：" + linkUrl);
				Intent i = new Intent();
				i.setComponent(new ComponentName(packageName, className));
				i.putExtra("url", linkUrl);
				mContext.startActivity(i);
			} else {
				intent.setComponent(new ComponentName(
						app.activityInfo.packageName, app.activityInfo.name));
				mContext.startActivity(intent);
			}
		}
	}

	private void installApk(String url,Context context){
		// The path is the appCache disk-cache directory plus the file name that StringTools takes
		// from the URL.
		String appName = StringTools.getFileNameFromUrl(url);
		String savePathOld = SdcardUtil.getDiskCacheDir(context, "appCache"+File.separator)+appName ;
			
		Intent install = new Intent();
	    // NEW_TASK allows the start from a context that may not be an activity.
	    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    install.setAction(android.content.Intent.ACTION_VIEW);  
	    install.setDataAndType(Uri.fromFile(new File(savePathOld)), "application/vnd.android.package-archive");  
	    mContext.startActivity(install); 
	    
	}
	
	private  void startDownload(String id,String appName,String cpApk){
		// The service gets task code 4 and the APK URL, app name and info id as extras.
		Intent intent = new Intent(mContext,DownloadService.class);
        intent.putExtra("download_task", 4);
        intent.putExtra("hardAdUrl", cpApk);
        intent.putExtra("appName", appName);
        intent.putExtra("id", id);
        mContext.startService(intent);
	}
	 
	 //拨打电话
	
	private void makePhoneCall(String phoneNum){
		if (piflowInfoManager != null) {
		   piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_CALL);
		}
		LogTools.showLog("wf", " makePhoneCall num:"+phoneNum);
		   // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so it
		   // needs no call permission.
		   Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
		   mContext.startActivity(intent);	
	}
	
	//打开链接
	 private void openLinkUrl(String linkUrl){
		 	// Only a link that passes httpJudge opens in WebActivity and is reported as a link
		 	// click; any other link shows an error toast.
		 	if (StringTools.httpJudge(linkUrl)) {
				if (piflowInfoManager != null ) {
				   piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_LINK);
				}
				Intent it = new Intent(mContext,WebActivity.class);
				it.putExtra("web_url", linkUrl);
				it.putExtra("first", 2);
				mContext.startActivity(it);
			}else{
				LogTools.showLog("wf", "originalUrl异常："+linkUrl);
				ToastTools.showToast(mContext, R.string.detail_http_err);
			}
	 }
	
	
	
     /**
      * Lets the host react to whether a download click found a network; only the NOT_DOWNLOADED
      * branch of actionByAppState calls it.
      */
     public interface NoNetCallBack{
    	  void onNoNetCallBack();
    	  void onHasNetCallBack();
     }
     
     private NoNetCallBack noNetCallBack;
     
     public void setOnNoNetCallBack(NoNetCallBack noNetCallBack) {
		this.noNetCallBack = noNetCallBack;
	}
     
}
