/*
 * Holds drawables for the detail toolbar, in day and night and plain and pressed forms, plus
 * share, favorite and loading icons. The constructor converts 25 and 16 dip to pixels and reads
 * toolbar_icon_size. init then loads the loading icon and the four setting icons and gives them
 * those sizes as bounds. Every other drawable stays null until its setter is called, and each
 * getter returns whatever was stored last, so callers see either the bounds set here or those of a
 * drawable they passed in.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.LogTools;

/**
 * @describe 该类主要用来管理本地ICON
 */
public class DetailIconGroup {
	private Drawable shareIcon; //推荐页分享固定图标
	private Drawable favoriteIcon;
	private Drawable favorDay;
	private Drawable favorDayPress;
	private Drawable favorNightPress;
	private Drawable favorNight;
	private Drawable settingDay;
	private Drawable settingDayPress;
	private Drawable settingNight;
	private Drawable settingNightPress;
	private Drawable shareDay;
	private Drawable shareDayPress;
	private Drawable shareNight;
	private Drawable shareNightPress;
	private Drawable favoredDay;
	private Drawable favoredNight;
	private Drawable favoriteIconRed;
	private Drawable loadingIcon;

	
	/**
	 * Null unless setShareIcon was called, since init loads no share drawable.
	 */
	public Drawable getShareIcon() {
		return shareIcon;
	}

	/**
	 * Setters store the drawable as given and set no bounds, unlike init.
	 */
	public void setShareIcon(Drawable shareIcon) {
		this.shareIcon = shareIcon;
	}

	
	/**
	 * Null unless setFavoriteIcon was called; the favor, favored, share day and night, and red
	 * favorite drawables are likewise not loaded by init.
	 */
	public Drawable getFavoriteIcon() {
		return favoriteIcon;
	}

	public void setFavoriteIcon(Drawable favoriteIcon) {
		this.favoriteIcon = favoriteIcon;
	}

	public Drawable getFavoriteIconRed() {
		return favoriteIconRed;
	}

	public void setFavoriteIconRed(Drawable favoriteIconRed) {
		this.favoriteIconRed = favoriteIconRed;
	}

	/**
	 * Returns the drawable loaded by init unless it was replaced through setLoadingIcon.
	 */
	public Drawable getLoadingIcon() {
		return loadingIcon;
	}

	public void setLoadingIcon(Drawable loadingIcon) {
		this.loadingIcon = loadingIcon;
	}


	/**
	 * @return shareDay
	 */
	public Drawable getShareDay() {
		return shareDay;
	}
	/**
	 * @param shareDay 要设置的 shareDay
	 */

	public void setShareDay(Drawable shareDay) {
		this.shareDay = shareDay;
	}
	/**
	 * @return shareDayPress
	 */
	public Drawable getShareDayPress() {
		return shareDayPress;
	}
	/**
	 * @param shareDayPress 要设置的 shareDayPress
	 */

	public void setShareDayPress(Drawable shareDayPress) {
		this.shareDayPress = shareDayPress;
	}
	/**
	 * @return shareNight
	 */
	public Drawable getShareNight() {
		return shareNight;
	}
	/**
	 * @param shareNight 要设置的 shareNight
	 */

	public void setShareNight(Drawable shareNight) {
		this.shareNight = shareNight;
	}
	/**
	 * @return shareNightPress
	 */
	public Drawable getShareNightPress() {
		return shareNightPress;
	}
	/**
	 * @param shareNightPress 要设置的 shareNightPress
	 */

	public void setShareNightPress(Drawable shareNightPress) {
		this.shareNightPress = shareNightPress;
	}

	/**
	 * @return favorDay
	 */
	public Drawable getFavorDay() {
		return favorDay;
	}

	/**
	 * @param favorDay 要设置的 favorDay
	 */

	public void setFavorDay(Drawable favorDay) {
		this.favorDay = favorDay;
	}

	/**
	 * @return favorDayPress
	 */
	public Drawable getFavorDayPress() {
		return favorDayPress;
	}

	/**
	 * @param favorDayPress 要设置的 favorDayPress
	 */

	public void setFavorDayPress(Drawable favorDayPress) {
		this.favorDayPress = favorDayPress;
	}

	/**
	 * @return favoredDay
	 */
	public Drawable getFavoredDay() {
		return favoredDay;
	}

	/**
	 * @param favoredDay 要设置的 favoredDay
	 */

	public void setFavoredDay(Drawable favoredDay) {
		this.favoredDay = favoredDay;
	}

	/**
	 * @return favorNight
	 */
	public Drawable getFavorNight() {
		return favorNight;
	}

	/**
	 * @param favorNight 要设置的 favorNight
	 */

	public void setFavorNight(Drawable favorNight) {
		this.favorNight = favorNight;
	}

	/**
	 * @return favorNightPress
	 */
	public Drawable getFavorNightPress() {
		return favorNightPress;
	}

	/**
	 * @param favorNightPress 要设置的 favorNightPress
	 */

	public void setFavorNightPress(Drawable favorNightPress) {
		this.favorNightPress = favorNightPress;
	}

	/**
	 * @return favoredNight
	 */
	public Drawable getFavoredNight() {
		return favoredNight;
	}

	/**
	 * @param favoredNight 要设置的 favoredNight
	 */

	public void setFavoredNight(Drawable favoredNight) {
		this.favoredNight = favoredNight;
	}
	
	/**
	 * @return settingDay
	 */
	public Drawable getSettingDay() {
		return settingDay;
	}


	/**
	 * @param settingDay 要设置的 settingDay
	 */

	public void setSettingDay(Drawable settingDay) {
		this.settingDay = settingDay;
	}


	/**
	 * @return settingDayPress
	 */
	public Drawable getSettingDayPress() {
		return settingDayPress;
	}


	/**
	 * @param settingDayPress 要设置的 settingDayPress
	 */

	public void setSettingDayPress(Drawable settingDayPress) {
		this.settingDayPress = settingDayPress;
	}


	/**
	 * @return settingNight
	 */
	public Drawable getSettingNight() {
		return settingNight;
	}


	/**
	 * @param settingNight 要设置的 settingNight
	 */

	public void setSettingNight(Drawable settingNight) {
		this.settingNight = settingNight;
	}


	/**
	 * @return settingNightPress
	 */
	public Drawable getSettingNightPress() {
		return settingNightPress;
	}


	/**
	 * @param settingNightPress 要设置的 settingNightPress
	 */

	public void setSettingNightPress(Drawable settingNightPress) {
		this.settingNightPress = settingNightPress;
	}


	/**
	 * width and height are 25 and 16 dip turned into pixels by DensityUtil.dip2px; toolbarIconSize
	 * is the toolbar_icon_size dimension as whole pixels from getDimensionPixelSize.
	 */
	public DetailIconGroup(Context context) {
		int width = DensityUtil.dip2px(context, 25.0F);
		int height = DensityUtil.dip2px(context, 16.0F);

		int toolbarIconSize = context.getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size);
		LogTools.showLog("lhc", "toolbar icon size:" + toolbarIconSize);
		init(context, width,height,toolbarIconSize);
	}
	
	/**
	 * Bounds are set right after each drawable is loaded, since a Drawable starts with empty
	 * bounds and would draw at zero size.
	 */
	private void init(Context context,int width,int height,int toolbarIconSize){
		Resources mResources = context.getResources();
		// shareIcon is only resized, to a width by width square, when it is already set; it is not
		// loaded here.
		if (shareIcon != null) {
			shareIcon.setBounds(0, 0, width, width);
		}
		loadingIcon = mResources.getDrawable(R.drawable.load_more_err);
		// The loading icon is a square of height, the 16 dip value, not of the 25 dip width.
		loadingIcon.setBounds(0, 0, height,height);

		// Day, day-pressed, night and night-pressed setting icons all get the same toolbarIconSize
		// square, so switching among them keeps the same size.
		settingDay = mResources.getDrawable(R.drawable.ic_menu_more);
		settingDay.setBounds(0, 0, toolbarIconSize,toolbarIconSize);
		settingDayPress = mResources.getDrawable(R.drawable.icon_menu_press);
		settingDayPress.setBounds(0, 0, toolbarIconSize,toolbarIconSize);
		settingNight = mResources.getDrawable(R.drawable.icon_menu_dark);
		settingNight.setBounds(0, 0, toolbarIconSize,toolbarIconSize);
		settingNightPress = mResources.getDrawable(R.drawable.icon_menu_dark_press);
		settingNightPress.setBounds(0, 0, toolbarIconSize,toolbarIconSize);
	}
	
}
