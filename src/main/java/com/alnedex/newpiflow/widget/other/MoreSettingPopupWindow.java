/*
 * Full-screen transparent popup holding the feed's menu card. The content view closes the menu on
 * any tap. The card, no_dismiss, swallows taps so they don't fall through to it. Each row first
 * tells the optional ItemOnClickListener, then does its own action, reports the tap by its
 * localised text, and closes. The version row checks the server and opens UpdateTipActivity only
 * when there is release content.
 */
package com.alnedex.newpiflow.widget.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.newpiflow.activity.AboutUsActivity;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.UpdateTipActivity;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.PiScrollView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.tools.ContextUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

/**
 * The feed's "more" menu: day/night theme, my favourites, version check and about us. A tap
 * outside the menu card closes it.
 */
public class MoreSettingPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Host hooks: clickThress fires for the theme row, clickTwo for favourites and clickOne for
	 * the version row; this class never calls clickUserLogin.
	 */
	public interface ItemOnClickListener {
		void clickUserLogin();

		void clickThress();

		void clickTwo();

		void clickOne();
	}

	private Context mContext;
	private PiflowInfoManager mPiflowInfoManager;
	private ItemOnClickListener mItemOnClickListener;
	private TextView themeTv;

	/**
	 * hasNewVer only shows or hides the red dot on the version row; it is read once here.
	 */
	public MoreSettingPopupWindow(Context context, PiflowInfoManager piflowInfoManager, boolean hasNewVer) {
		super(context);
		mContext = context;
		mPiflowInfoManager = piflowInfoManager;
		View contentView = LayoutInflater.from(context).inflate(R.layout.more_setting_pop, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full screen in both directions, so the backdrop around the card can catch taps that
		// close the menu.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));

		// The content view has no case in the switch below, so a tap on it falls through to
		// dismiss().
		contentView.setOnClickListener(this);
		contentView.findViewById(R.id.no_dismiss).setOnClickListener(this);
		contentView.findViewById(R.id.theme_setting_ly).setOnClickListener(this);
		contentView.findViewById(R.id.my_collection_ly).setOnClickListener(this);
		contentView.findViewById(R.id.version_up_ly).setOnClickListener(this);
		contentView.findViewById(R.id.about_us_ly).setOnClickListener(this);
		themeTv = (TextView) contentView.findViewById(R.id.theme_tv);
		// GONE rather than INVISIBLE, so the row keeps no space for the dot.
		contentView.findViewById(R.id.version_up_red_dot).setVisibility(hasNewVer ? View.VISIBLE : View.GONE);
	}

	public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
		mItemOnClickListener = itemOnClickListener;
	}

	/**
	 * The theme row offers the other mode: "night" while the day theme (0) is on.
	 */
	public void changeText() {
		// Reads the stored "theme" value, with THEME_WHITE when nothing is stored. Nothing in this
		// class calls this method, so the label stays as inflated until it is called.
		if (Tools.getInformain("theme", PiScrollView.THEME_WHITE, mContext) == PiScrollView.THEME_BLACK) {
			themeTv.setText(R.string.day_modle);
		} else {
			themeTv.setText(R.string.night_modle);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_dismiss:
			// Returns before dismiss(), so taps on the card background leave the menu open.
			return;
		// The theme switch itself is left to the listener; without one, this row only reports and
		// closes.
		case R.id.theme_setting_ly:
			if (mItemOnClickListener != null) {
				mItemOnClickListener.clickThress();
			}
			report(R.string.upload_mode_text);
			break;
		case R.id.my_collection_ly: {
			if (mItemOnClickListener != null) {
				mItemOnClickListener.clickTwo();
			}
			Intent intent = new Intent(mContext, CollectionActivity.class);
			// The current theme is handed to CollectionActivity so it opens in the same mode.
			intent.putExtra("theme", Tools.getInformain("theme", PiScrollView.THEME_WHITE, mContext));
			ContextUtil.startActivity(mContext, intent);
			report(R.string.upload_collects_text);
			break;
		}
		case R.id.version_up_ly:
			if (mItemOnClickListener != null) {
				mItemOnClickListener.clickOne();
			}
			checkVersion();
			report(R.string.upload_update_text);
			break;
		case R.id.about_us_ly:
			ContextUtil.startActivity(mContext, new Intent(mContext, AboutUsActivity.class));
			report(R.string.upload_about_us_text);
			break;
		}
		// Reached by every row and by the content view, but not by no_dismiss.
		dismiss();
	}

	private void report(int item) {
		// The reported name is the localised string text, so it changes with the app language.
		mPiflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext.getString(item));
	}

	private void checkVersion() {
		mPiflowInfoManager.checkNewVersionData(new DownloadCallback<VersionData>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long len, int progress) {
			}

			@Override
			public void onSuccess(VersionData data) {
				// An empty or missing content field is taken to mean there is no newer version.
				if (StringTools.isEmpty(data.getContent())) {
					ToastTools.showToast(mContext, R.string.no_new_version);
					return;
				}
				Intent intent = new Intent(mContext, UpdateTipActivity.class);
				intent.putExtra("content", data.getContent());
				intent.putExtra("apkurl", data.getApkurl());
				intent.putExtra("id", data.getId());
				ContextUtil.startActivity(mContext, intent);
			}

			@Override
			public void onFailure(String strMsg) {
				ToastTools.showToast(mContext, R.string.verson_net_error);
			}
		});
	}
}
