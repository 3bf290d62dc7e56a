/*
 * An ad card at the foot of an article, in one of three kinds chosen by type: app, phone number or
 * link. The constructors store the data for their kind and call init, which inflates the card and
 * sets its size. setStyleSkin then picks colours, icon and label from the theme, the kind and, for
 * apps, the install state. A tap runs the action for the kind and reports it to PiflowInfoManager
 * when one is set; for app downloads it also tells NoNetCallBack whether a network was there.
 * release drops listeners and drawables.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.uiLogic.ArticleAdViewLogic;
import com.alnedex.newpiflow.widget.articleDetail.IViewRelease;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.util.List;

/**
 * Ad at the bottom of an article: an app to download, install or open (type 0), a phone number
 * to call (1) or a link to open (2). A tap does it and reports the ad click.
 */
public class DetailBottomAd extends LinearLayout implements View.OnClickListener, IViewRelease {

	/**
	 * Values of type; any other value falls into the app branch of setStyleSkin and onClick.
	 */
	public static final int APPDOWNLOAD = 0;
	public static final int PHONECALL = 1;
	public static final int OPENLINK = 2;

	private int type;
	private String infoId;
	private String adid;
	// 电话号码或链接
	private String target;
	private String appName;
	private String cpApk;
	private String className;
	private String pkName;
	/**
	 * Null until a state is given; null counts as not downloaded, so the card offers a download.
	 */
	private ArticleAdViewLogic.AppState appState;

	private ImageView iconIv;
	private TextView nameTv;
	private TextView titleTv;
	private TextView typeTv;
	private PiflowInfoManager piflowInfoManager;
	private NoNetCallBack noNetCallBack;

	/**
	 * A phone (type 1) or link (type 2) ad; phoneNumOrUrl is the number or the URL.
	 */
	public DetailBottomAd(Context context, int type, boolean leftMargin, String name, String word,
			String phoneNumOrUrl, String infoId, String adid, boolean isManyAd) {
		// Calls init before setting the texts, because init inflates the card and finds the text
		// views written below.
		super(context);
		this.type = type;
		this.target = phoneNumOrUrl;
		init(context, leftMargin, isManyAd, infoId, adid);
		// An unnamed phone ad gets the dial label, a space and the number as its name; an empty
		// name of any other kind is shown as it is.
		if (type == PHONECALL && StringTools.isEmpty(name)) {
			name = context.getString(R.string.detail_bottom_ad_phone_call) + " " + phoneNumOrUrl;
		}
		nameTv.setText(name);
		titleTv.setText(word);
	}

	/**
	 * An app ad (type 0), in the given install state.
	 */
	public DetailBottomAd(Context context, int type, boolean leftMargin, String appName, String memo,
			ArticleAdViewLogic.AppState state, String infoId, String adid, String cpApk, String cpClass,
			String pkName, boolean isManyAd) {
		super(context);
		this.type = type;
		this.appName = appName;
		this.appState = state;
		this.cpApk = cpApk;
		this.className = cpClass;
		this.pkName = pkName;
		// Inflates before the name and memo are written, as in the phone and link constructor.
		init(context, leftMargin, isManyAd, infoId, adid);
		nameTv.setText(appName);
		titleTv.setText(memo);
	}

	/**
	 * Several ads sit side by side at most 4/5 of the content width wide, each but the first
	 * ad_space from the one before.
	 */
	private void init(Context context, boolean leftMargin, boolean isManyAd, String infoId, String adid) {
		this.infoId = infoId;
		this.adid = adid;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp of padding on every side, converted to pixels for this screen; e.g. 36 px at
		// density 3.
		int padding = DensityUtil.dip2px(context, 12);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(context).inflate(R.layout.detail_bottom_ad, this, true);
		iconIv = (ImageView) findViewById(R.id.detail_bottom_ad_icon);
		nameTv = (TextView) findViewById(R.id.detail_bottom_ad_name);
		titleTv = (TextView) findViewById(R.id.detail_bottom_ad_title);
		typeTv = (TextView) findViewById(R.id.detail_bottom_ad_type);

		// A single ad fills the width of its parent.
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		if (isManyAd) {
			int contentPadding = getResources().getDimensionPixelOffset(R.dimen.detail_content_margin_left_right);
			// Takes the shorter of the two DeviceConfig sides, subtracts both content margins,
			// then takes 4/5 of the rest; e.g. sides 1080 and 1920 with 40 px margins give (1080 -
			// 80) * 4 / 5 = 800 px.
			width = (Math.min(DeviceConfig.getDeviceWidth(), DeviceConfig.getDeviceHeight()) - contentPadding * 2) * 4 / 5;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (leftMargin) {
			params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.ad_space);
		}
		setLayoutParams(params);
		// The whole card is the click target; release removes this listener.
		setOnClickListener(this);
	}

	public int getType() {
		return type;
	}

	public void setPiflowInfoManager(PiflowInfoManager piflowInfoManager) {
		this.piflowInfoManager = piflowInfoManager;
	}

	/**
	 * Shows the app's state (download, install or open) for type 0, in the theme (0 day, 1 night).
	 */
	public void chageUi(ArticleAdViewLogic.AppState state, int theme) {
		// A null state keeps the state the card already has, and cards of the other kinds never
		// store one.
		if (type == APPDOWNLOAD && state != null) {
			appState = state;
		}
		setStyleSkin(theme);
	}

	public void setStyleSkin(int theme) {
		// Only PiScrollView.THEME_WHITE gives the day look; any other theme value gives night.
		boolean day = theme == PiScrollView.THEME_WHITE;
		setBackgroundResource(day ? R.drawable.detail_ad_bg_cicle_corner_day : R.drawable.detail_ad_bg_cicle_corner_night);
		int nameColor = getResources().getColor(day ? R.color.detail_bottom_ad_name_tv_color_day : R.color.detail_bottom_ad_name_tv_color_night);
		nameTv.setTextColor(nameColor);
		// The kind label shares the name colour; the title has a colour of its own.
		typeTv.setTextColor(nameColor);
		titleTv.setTextColor(getResources().getColor(day ? R.color.detail_bottom_ad_title_tv_color_day : R.color.detail_bottom_ad_title_tv_color_night));
		int icon;
		int text;
		switch (type) {
		case PHONECALL:
			icon = day ? R.drawable.icon_phone_detail_bottom_ad_day : R.drawable.icon_phone_detail_bottom_ad_night;
			text = R.string.detail_bottom_ad_icon_text_phone_call;
			break;
		case OPENLINK:
			icon = day ? R.drawable.icon_link_detail_bottom_ad_day : R.drawable.icon_link_detail_bottom_ad_night;
			text = R.string.detail_bottom_ad_icon_text_link_open;
			break;
		// Reads appState in order: installed shows open, finished download shows install, and
		// anything else, null included, shows download.
		default:
			if (appState == ArticleAdViewLogic.AppState.HAS_INSTALL) {
				icon = day ? R.drawable.icon_open_ad_day : R.drawable.icon_open_ad_night;
				text = R.string.detail_bottom_ad_icon_text_open_app;
			} else if (appState == ArticleAdViewLogic.AppState.FINISH_DOWNLOAD) {
				icon = day ? R.drawable.icon_setup_ad_day : R.drawable.icon_setup_ad_night;
				text = R.string.detail_bottom_ad_icon_text_install_app;
			} else {
				icon = day ? R.drawable.icon_download_detail_bottom_ad_day : R.drawable.icon_download_detail_bottom_ad_night;
				text = R.string.detail_bottom_ad_icon_text_download_app;
			}
			break;
		}
		iconIv.setImageResource(icon);
		typeTv.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (type) {
		case PHONECALL:
			makePhoneCall(target);
			break;
		case OPENLINK:
			openLinkUrl(target);
			break;
		default:
			actionByAppState();
			break;
		}
	}

	/**
	 * Checks the state in the same order as setStyleSkin, so the action matches the label on the
	 * card.
	 */
	private void actionByAppState() {
		if (appState == ArticleAdViewLogic.AppState.HAS_INSTALL) {
			// The click is reported even when startAppActivity finds no activity to start.
			startAppActivity(pkName, className);
			clickAd(PiflowInfoManager.ACTION.ACTION_OPEN_APP);
		} else if (appState == ArticleAdViewLogic.AppState.FINISH_DOWNLOAD) {
			installApk(cpApk);
			clickAd(PiflowInfoManager.ACTION.ACTION_INSTALL_APP);
		} else if (NetWorkUtil.isNetworkAvailable(getContext())) {
			ToastTools.showToast(getContext(), R.string.detail_ad_loding);
			startDownload();
			clickAd(PiflowInfoManager.ACTION.ACTION_DOWNLOAD_APP);
			if (noNetCallBack != null) {
				noNetCallBack.onHasNetCallBack();
			}
		} else {
			ToastTools.showToast(getContext(), R.string.load_net_error);
			if (noNetCallBack != null) {
				noNetCallBack.onNoNetCallBack();
			}
		}
	}

	private void clickAd(PiflowInfoManager.ACTION action) {
		// Nothing is reported while no PiflowInfoManager is set, or after release has cleared it.
		if (piflowInfoManager != null) {
			piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, action);
		}
	}

	private void startDownload() {
		Intent intent = new Intent(getContext(), DownloadService.class);
		intent.putExtra("download_task", 4);
		// The extras carry the APK URL, the app name and the info id to DownloadService.
		intent.putExtra("hardAdUrl", cpApk);
		intent.putExtra("appName", appName);
		intent.putExtra("id", infoId);
		getContext().startService(intent);
	}

	private void installApk(String url) {
		// Looks for the APK under appCache in the disk cache directory, using the file name that
		// StringTools takes from the URL.
		String savePath = BitmapCommonUtils.getDiskCacheDir(getContext(), "appCache" + File.separator)
				+ StringTools.getFileNameFromUrl(url);
		Intent install = new Intent(Intent.ACTION_VIEW);
		// Lets the start work from a context that is not an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
		getContext().startActivity(install);
	}

	// 打开该应用：有类名时打开该类，否则打开其启动页
	private void startAppActivity(String packageName, String className) {
		Intent intent;
		if (StringTools.isNotEmpty(className)) {
			intent = new Intent();
			intent.setComponent(new ComponentName(packageName, className));
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(packageName);
			// Picks the first launcher activity the package declares; when there is none, a log
			// line is written and nothing opens.
			List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(intent, 0);
			if (apps.isEmpty()) {
				LogTools.showLog("DetailBottomAd", "no launcher activity in " + packageName);
				return;
			}
			intent.setComponent(new ComponentName(packageName, apps.get(0).activityInfo.name));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void makePhoneCall(String phoneNum) {
		// Reported before the dialer opens; ACTION_DIAL only fills in the number, and the user
		// still has to place the call.
		clickAd(PiflowInfoManager.ACTION.ACTION_CALL);
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		getContext().startActivity(intent);
	}

	private void openLinkUrl(String linkUrl) {
		// Only a URL that StringTools.httpJudge accepts is reported and opened in WebActivity; any
		// other URL shows just an error toast.
		if (StringTools.httpJudge(linkUrl)) {
			clickAd(PiflowInfoManager.ACTION.ACTION_LINK);
			Intent it = new Intent(getContext(), WebActivity.class);
			it.putExtra("web_url", linkUrl);
			it.putExtra("first", 2);
			getContext().startActivity(it);
		} else {
			ToastTools.showToast(getContext(), R.string.detail_http_err);
		}
	}

	@Override
	public void release() {
		// Drops what the card holds of other objects: the click listener, both callbacks, the icon
		// and the background.
		setOnClickListener(null);
		noNetCallBack = null;
		piflowInfoManager = null;
		Drawable icon = iconIv.getDrawable();
		if (icon != null) {
			// Unhooks the drawable from the view before removing it.
			icon.setCallback(null);
			iconIv.setImageDrawable(null);
		}
		setBackgroundDrawable(null);
	}

	public interface NoNetCallBack {
		void onNoNetCallBack();

		void onHasNetCallBack();
	}

	/**
	 * The callback hears only of taps on app downloads: onHasNetCallBack after a download starts,
	 * onNoNetCallBack when there is no network.
	 */
	public void setOnNoNetCallBack(NoNetCallBack noNetCallBack) {
		this.noNetCallBack = noNetCallBack;
	}
}
