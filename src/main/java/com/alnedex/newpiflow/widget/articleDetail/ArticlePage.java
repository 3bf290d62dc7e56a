/*
 * Wraps one DetailLayout and gates every call on bound. Before changebyInfo and after release,
 * pager and lifecycle calls are dropped, except that setStyleSkin still updates the shared theme.
 * changebyInfo wires the scroll view, toolbar and optional action bar into the layout, registers
 * it for font changes and starts the load; release undoes the registration and frees the layout.
 * The static theme is shared by all pages and overwritten by the newest one.
 */
package com.alnedex.newpiflow.widget.articleDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.widget.ToolbarContainer;
import com.alnedex.newpiflow.widget.newsdetail.DetailLayout;
import com.alnedex.newpiflow.widget.newsdetail.DetailScrollView;
import com.alnedex.se.BitmapUtils;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.volley.toolbox.ImageLoader;

import java.util.HashMap;

/**
 * One article in the detail pager: a DetailLayout in its scroll view, with the bottom toolbar and,
 * for a web article, the action bar above. It binds the article and hands the pager's and the
 * activity's calls on to the DetailLayout.
 */
public class ArticlePage extends RelativeLayout {

	/**
	 * Theme of the detail pages: 0 day, anything else night.
	 */
	public static int theme;

	private DetailScrollView scrollView;
	private DetailLayout detailLayout;
	private ToolbarContainer toolbarContainer;
	private View actionBar;
	private boolean bound;
	private int pageTheme;

	public ArticlePage(Context context) {
		super(context);
		// Every new page reads the current skin theme into the shared field and remembers it as
		// the theme it is drawn in.
		theme = SkinBiz.getInstance(context).getThemeModel();
		pageTheme = theme;
		LayoutInflater.from(context).inflate(R.layout.detail_main, this, true);
		scrollView = (DetailScrollView) findViewById(R.id.detail_scrollview);
		detailLayout = (DetailLayout) findViewById(R.id.detail_detailLy);
		toolbarContainer = (ToolbarContainer) findViewById(R.id.detail_toolbarContainer);
		actionBar = findViewById(R.id.detail_action_bar);
	}

	/**
	 * Binds the article shown at position and starts loading it. fontSize is in px.
	 */
	public void changebyInfo(ImageLoader imageLoader, HashMap<String, Bitmap> cache, PiflowInfoManager infoManager,
			int position, int currentItem, FlowNewsinfo info, int fromWhere, int fontSize) {
		detailLayout.setScrollView(scrollView);
		detailLayout.setToolbarContainer(toolbarContainer);
		// The action bar is shown and passed on only when the info's action is 2; otherwise it
		// keeps the visibility it has in the layout.
		if (info.getAction() == 2) {
			actionBar.setVisibility(VISIBLE);
			detailLayout.setActionBar(actionBar);
		}
		detailLayout.initMember(new BitmapUtils(getContext()), infoManager, position, currentItem);
		if (getContext() instanceof NewsDetailActivity) {
			NewsDetailSettingBiz settingBiz = ((NewsDetailActivity) getContext()).getmNewsDetailSettingBiz();
			if (settingBiz != null) {
				// Registered here and removed in release, so font size changes reach only bound
				// pages.
				settingBiz.addFontSizeChange(detailLayout);
			}
		}
		// Set before the calls below, so pager calls made during the load already pass through.
		bound = true;
		// 先选中当前页，加载完成时才会显示
		detailLayout.onPageSelected(currentItem);
		detailLayout.changeByInfo(info, fromWhere, fontSize);
	}

	/**
	 * Whether the page is the article tapped to open the screen (not reached by a swipe).
	 */
	public void isClickPage(boolean click) {
		detailLayout.setClick(click);
	}

	public void onPageSelected(int position) {
		if (bound) {
			detailLayout.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (bound) {
			detailLayout.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Moves the head image with the pager, offset -1..1 of the page width.
	 */
	public void moveHeadImage(float offset) {
		detailLayout.moveImage(offset);
	}

	public void onResume(int theme) {
		setStyleSkin(theme);
		// The theme is stored even for an unbound page, but the web view and timing calls need a
		// bound layout.
		if (!bound) {
			return;
		}
		detailLayout.webViewOnResume();
		detailLayout.onResumeRecordDetailDurationInfo();
		detailLayout.checkAdState();
	}

	/**
	 * Shows the page in the theme (0 day, 1 night) when it is not already.
	 */
	public void setStyleSkin(int theme) {
		ArticlePage.theme = theme;
		// Skips restyling when the page already shows this theme, so repeated resumes with the
		// same theme cost nothing.
		if (bound && theme != pageTheme) {
			pageTheme = theme;
			detailLayout.setStyleSkin(theme);
		}
	}

	public void onPause() {
		if (bound) {
			detailLayout.webViewOnPause();
			detailLayout.onStopSaveDetailDurationInfo();
		}
	}

	public void onDestroy() {
		if (bound) {
			// Stops the layout but leaves bound set; release is what frees it.
			detailLayout.onStop();
		}
	}

	/**
	 * Loads the article again when it has not loaded yet (the network is back).
	 */
	public void reLoadDetailData() {
		if (bound) {
			detailLayout.loadAllData();
		}
	}

	/**
	 * Ends the page; it cannot be bound again.
	 */
	public void release() {
		if (!bound) {
			return;
		}
		// Cleared first, so later lifecycle calls on a released page do nothing and a second
		// release returns at once.
		bound = false;
		if (getContext() instanceof NewsDetailActivity) {
			NewsDetailSettingBiz settingBiz = ((NewsDetailActivity) getContext()).getmNewsDetailSettingBiz();
			if (settingBiz != null) {
				settingBiz.removeFontSizeChange(detailLayout);
			}
		}
		detailLayout.onStop();
		detailLayout.recyleMemory();
	}
}
