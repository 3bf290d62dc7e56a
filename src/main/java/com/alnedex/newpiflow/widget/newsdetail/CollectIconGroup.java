/*
 * Loads the favourites toolbar icons once, each with square bounds of toolbar_icon_size, and hands
 * them out through getters. Every getter returns the same Drawable object on each call, so a
 * change to one, such as its state or alpha, shows wherever it is used.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.alnedex.hwread.dep.R;

/**
 * Icons of the favourites toolbar (select all, all selected, delete) in day, night, pressed and
 * disabled variants. Bounds are set to the toolbar icon size, as setCompoundDrawables needs.
 */
public class CollectIconGroup {
	private Drawable selectDay;
	private Drawable selectDayPress;
	private Drawable selectNight;
	private Drawable selectNightPress;
	private Drawable selectOkDay;
	private Drawable selectOkDayPress;
	private Drawable selectOkNight;
	private Drawable selectOkNightPress;
	private Drawable deleteDay;
	private Drawable deleteDayPress;
	private Drawable deleteNight;
	private Drawable deleteNightPress;
	private Drawable deleteDisDay;
	private Drawable deleteDisNight;

	/**
	 * Used only by load, which runs during the constructor.
	 */
	private Resources mResources;
	/**
	 * Side length in pixels of every icon, read from the toolbar_icon_size dimension.
	 */
	private int mIconSize;

	public CollectIconGroup(Context context) {
		mResources = context.getResources();
		mIconSize = mResources.getDimensionPixelSize(R.dimen.toolbar_icon_size);
		// Fourteen loads in a fixed order: select, all selected and delete, each in day, day
		// pressed, night and night pressed, then the two disabled delete icons.
		selectDay = load(R.drawable.icon_ok);
		selectDayPress = load(R.drawable.icon_ok_press);
		selectNight = load(R.drawable.icon_ok_dark);
		selectNightPress = load(R.drawable.icon_ok_press_dark);
		selectOkDay = load(R.drawable.icon_ok_actived);
		selectOkDayPress = load(R.drawable.icon_ok_actived_press);
		selectOkNight = load(R.drawable.icon_ok_actived_dark);
		selectOkNightPress = load(R.drawable.icon_ok_actived_press_dark);
		deleteDay = load(R.drawable.icon_delete);
		deleteDayPress = load(R.drawable.icon_delete_press);
		deleteNight = load(R.drawable.icon_delete_dark);
		deleteNightPress = load(R.drawable.icon_delete_press_dark);
		deleteDisDay = load(R.drawable.icon_delete_disable);
		deleteDisNight = load(R.drawable.icon_delete_disable_dark);
	}

	/**
	 * Every id must exist, since getDrawable throws on an unknown resource.
	 */
	private Drawable load(int resId) {
		Drawable drawable = mResources.getDrawable(resId);
		// Bounds run from 0,0 to the icon size, e.g. 0,0,48,48 when the dimension is 48 px, so
		// callers need not set them again.
		drawable.setBounds(0, 0, mIconSize, mIconSize);
		return drawable;
	}

	public Drawable getSelectDay() {
		return selectDay;
	}

	public Drawable getSelectDayPress() {
		return selectDayPress;
	}

	public Drawable getSelectNight() {
		return selectNight;
	}

	public Drawable getSelectNightPress() {
		return selectNightPress;
	}

	public Drawable getSelectOkDay() {
		return selectOkDay;
	}

	public Drawable getSelectOkDayPress() {
		return selectOkDayPress;
	}

	public Drawable getSelectOkNight() {
		return selectOkNight;
	}

	public Drawable getSelectOkNightPress() {
		return selectOkNightPress;
	}

	public Drawable getDeleteDay() {
		return deleteDay;
	}

	public Drawable getDeleteDayPress() {
		return deleteDayPress;
	}

	public Drawable getDeleteNight() {
		return deleteNight;
	}

	public Drawable getDeleteNightPress() {
		return deleteNightPress;
	}

	public Drawable getDeleteDisDay() {
		return deleteDisDay;
	}

	public Drawable getDeleteDisNight() {
		return deleteDisNight;
	}
}
