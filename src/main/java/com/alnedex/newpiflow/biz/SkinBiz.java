/*
 * Keeps one shared set of detail-screen colours and image backgrounds. The constructor reads the
 * day and night colour pairs once, through the application context. Every getInstance reads the
 * theme preference again and picks the image background drawables for it. Callers choose between a
 * day and a night colour with getThemeModel. NewsDetailSettingBiz calls getInstance right after
 * flipping the theme, so these values follow the switch.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.res.Resources;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.Tools;
import com.alnedex.newpiflow.widget.PiScrollView;

/**
 * Colours and backgrounds of the detail screen for day (theme 0) and night (theme 1). The colours
 * come from R.color; the theme and the image backgrounds follow the "theme" preference, read again
 * on every getInstance.
 */
public class SkinBiz {

    /**
     * Created by the first getInstance and kept for the life of the process.
     */
    private static SkinBiz mSkinBiz;

    private Context mContext;
    /**
     * The theme as last read by loadTheme; it does not change between getInstance calls.
     */
    private int themeModel;

    /**
     * Resolved colour values; both variants are kept, so switching the theme needs no new resource
     * lookup.
     */
    public int detail_background_day;
    public int detail_background_night;
    public int detail_content_color_day;
    public int detail_content_color_night;
    public int detail_bottom_text_color_day;
    public int detail_bottom_text_color_night;
    public int detail_triangle_text_color_day;
    public int detail_triangle_text_color_night;

    /** Background resources of images still loading, for the current theme. */
    public int detail_top_images_bg_id;
    /**
     * Holds drawable resource ids, not colours.
     */
    public int detail_small_images_bg_id;
    /**
     * Holds a colour resource id, not a resolved value, and stays the same in either theme.
     */
    public int detail_bottom_loading_hint_background_res_id = R.color.detail_main_background_1;

    public static synchronized SkinBiz getInstance(Context context) {
        if (mSkinBiz == null) {
            // The application context keeps the static instance from holding on to an activity.
            mSkinBiz = new SkinBiz(context.getApplicationContext());
        }
        // Runs on every call, so a theme switch is picked up by the next getInstance.
        mSkinBiz.loadTheme();
        return mSkinBiz;
    }

    private SkinBiz(Context context) {
        mContext = context;
        Resources res = context.getResources();
        detail_background_day = res.getColor(R.color.detail_background_day);
        detail_background_night = res.getColor(R.color.detail_background_night);
        detail_content_color_day = res.getColor(R.color.detail_content_color_day);
        detail_content_color_night = res.getColor(R.color.detail_content_color_night);
        detail_bottom_text_color_day = res.getColor(R.color.detail_bottom_text_color_day);
        detail_bottom_text_color_night = res.getColor(R.color.detail_bottom_text_color_night);
        detail_triangle_text_color_day = res.getColor(R.color.detail_triangle_text_color_day);
        detail_triangle_text_color_night = res.getColor(R.color.detail_triangle_text_color_night);
    }

    private void loadTheme() {
        themeModel = Tools.getInformain("theme", PiScrollView.THEME_WHITE, mContext);
        // Any value other than THEME_BLACK gives the day drawables.
        if (themeModel == PiScrollView.THEME_BLACK) {
            detail_top_images_bg_id = R.drawable.detail_small_imags_default_bg_night;
            detail_small_images_bg_id = R.drawable.detail_small_imags_bg_night;
        } else {
            detail_top_images_bg_id = R.drawable.detail_default_bg;
            detail_small_images_bg_id = R.drawable.detail_small_imags_bg;
        }
    }

    /**
     * @return 0 day, 1 night
     */
    public int getThemeModel() {
        return themeModel;
    }
}
