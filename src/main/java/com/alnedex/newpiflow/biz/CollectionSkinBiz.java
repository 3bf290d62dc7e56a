/*
 * Keeps one shared set of colour values for the favourites toolbar. The constructor reads the day
 * and night text colours and the disable colour once, from the resources of the first caller's
 * context. Every getInstance then reads the theme preference again and resets the line and
 * background colours. Callers should therefore fetch the instance through getInstance after a
 * theme change rather than keep values read earlier.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.res.Resources;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.Tools;
import com.alnedex.newpiflow.widget.PiScrollView;

/**
 * Toolbar colours of the favourites screen. Text colours come in day and night pairs; line and
 * background follow the "theme" preference at getInstance.
 */
public class CollectionSkinBiz {

    /**
     * Created by the first getInstance and kept for the life of the process.
     */
    private static CollectionSkinBiz mCollectionSkinBiz;

    public int detail_toobar_tv_color_day;
    public int detail_toobar_tv_color_night;
    public int detail_toobar_tv_press_color_day;
    public int detail_toobar_tv_press_color_night;
    public int detail_toobar_favor_tv_color_day;
    public int detail_toobar_favor_tv_color_night;
    /**
     * Despite the _res in their names, these fields hold resolved colour values from getColor, not
     * resource ids.
     */
    public int detail_bottom_toobar_line_color_res;
    public int detail_bottom_toobar_bg_color_res;
    public int detail_bottom_toobar_tv_disable_color_res;

    public static synchronized CollectionSkinBiz getInstance(Context context) {
        if (mCollectionSkinBiz == null) {
            // The day and night text colours do not depend on the theme, so they are read only
            // here.
            mCollectionSkinBiz = new CollectionSkinBiz(context.getResources());
        }
        // This runs on every call, the first one included, so the line and background colours
        // match the theme stored at the time of the call.
        mCollectionSkinBiz.loadTheme(context);
        return mCollectionSkinBiz;
    }

    private CollectionSkinBiz(Resources res) {
        detail_toobar_tv_color_day = res.getColor(R.color.detail_toolbar_text_day_color);
        detail_toobar_tv_color_night = res.getColor(R.color.detail_toolbar_text_night_color);
        detail_toobar_tv_press_color_day = res.getColor(R.color.detail_toolbar_text_day_press_color);
        detail_toobar_tv_press_color_night = res.getColor(R.color.detail_toolbar_text_night_press_color);
        detail_toobar_favor_tv_color_day = res.getColor(R.color.detail_toolbar_favor_text_day_color);
        detail_toobar_favor_tv_color_night = res.getColor(R.color.detail_toolbar_favor_text_night_color);
        detail_bottom_toobar_tv_disable_color_res = res.getColor(R.color.detail_toolbar_text_disable_color);
    }

    private void loadTheme(Context context) {
        Resources res = context.getResources();
        // Any value other than THEME_BLACK, including a missing preference that falls back to
        // THEME_WHITE, gives the day colours.
        if (Tools.getInformain("theme", PiScrollView.THEME_WHITE, context) == PiScrollView.THEME_BLACK) {
            detail_bottom_toobar_line_color_res = res.getColor(R.color.detail_toolbar_line_night_color);
            detail_bottom_toobar_bg_color_res = res.getColor(R.color.detail_toolbar_bg_night_color);
        } else {
            detail_bottom_toobar_line_color_res = res.getColor(R.color.detail_toolbar_line_day_color);
            detail_bottom_toobar_bg_color_res = res.getColor(R.color.detail_toolbar_bg_day_color);
        }
    }
}
