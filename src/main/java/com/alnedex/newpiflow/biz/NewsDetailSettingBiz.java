/*
 * Drives three popup windows at the bottom of the detail screen. A menu either opens the font size
 * list, opens the brightness seek bar or flips day and night at once. Each popup is built on first
 * use and reused afterwards, and all clicks go to onClick, which dismisses the showing popup
 * before acting. A choice is written to the preferences first and then passed on to the listeners.
 * showSettingPopupWindow must run before the sub-popups because it stores the anchor they appear
 * on.
 */
package com.alnedex.newpiflow.biz;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.Tools;
import com.alnedex.newpiflow.widget.PiScrollView;

/**
 * Settings popups of the detail screen: font size, brightness and day/night. A choice is saved in
 * the preferences ("fontSize" in dp, "lightSet", "theme") and handed to the activity and to the
 * FontSizeChange listeners.
 */
public class NewsDetailSettingBiz implements View.OnClickListener {

    /** Font sizes in dp of the rows small, medium, big, biger; medium is the default 16. */
    private static final int[] FONT_SIZES = { 14, 16, 18, 20 };
    /**
     * Row i sets FONT_SIZES[i], and onClick relies on the two arrays keeping the same order; for
     * example, the third row, menu_textsize_big, sets 18 dp.
     */
    private static final int[] FONT_ROWS = { R.id.menu_textsize_small, R.id.menu_textsize_medium,
            R.id.menu_textsize_big, R.id.menu_textsize_biger };
    /** setLight adds 30 to the seek bar value, and brightness goes up to 255. */
    private static final int LIGHT_MAX = 225;

    /**
     * The detail activity. setLight gets the seek bar value, changeTextSize the font size in px,
     * changeTheme 0 day or 1 night, and setStyleSkin shows the open pages in that theme.
     */
    public interface OnPopLightSetListener {
        void setLight(int number);

        void changeTextSize(int size);

        void changeTheme(int theme);

        void setStyleSkin(int theme);
    }

    /** A page whose text follows the chosen font size (px). */
    public interface FontSizeChange {
        void onFontSizeChangeListener(int fontSize);
    }

    /**
     * Used for inflating the popups and for reading and writing the preferences.
     */
    private Context mContext;
    /**
     * Null when the context does not implement the interface, so every use checks for null first.
     */
    private OnPopLightSetListener mOnPopLightSetListener;
    /**
     * Holds each page at most once; see addFontSizeChange.
     */
    private List<FontSizeChange> mFontSizeChanges = new ArrayList<FontSizeChange>();
    private PopupWindow mSettingPopupWindow;
    private PopupWindow mTextSizePopupWindow;
    private PopupWindow mLightPopupWindow;
    /**
     * Set only by showSettingPopupWindow; the font and brightness popups open on this anchor.
     */
    private View mAnchor;

    public NewsDetailSettingBiz(Context context) {
        mContext = context;
        if (context instanceof OnPopLightSetListener) {
            mOnPopLightSetListener = (OnPopLightSetListener) context;
        }
    }

    public void addFontSizeChange(FontSizeChange fontSizeChange) {
        // contains compares with equals, so registering the same page twice keeps one entry, and a
        // single remove takes it out.
        if (!mFontSizeChanges.contains(fontSizeChange)) {
            mFontSizeChanges.add(fontSizeChange);
        }
    }

    public void removeFontSizeChange(FontSizeChange fontSizeChange) {
        mFontSizeChanges.remove(fontSizeChange);
    }

    /**
     * The settings menu at the bottom of anchor's window: font size, brightness, day/night.
     */
    public void showSettingPopupWindow(View anchor) {
        mAnchor = anchor;
        // Built only once; later calls show the same window again on the new anchor.
        if (mSettingPopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.detail_setting_popupwindow_contentview, null);
            view.findViewById(R.id.detail_set_text_size).setOnClickListener(this);
            view.findViewById(R.id.detail_set_light).setOnClickListener(this);
            view.findViewById(R.id.detail_set_day_night).setOnClickListener(this);
            mSettingPopupWindow = createPopupWindow(view);
        }
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the anchor's window.
        mSettingPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void showTextSizePopupWindow(View anchor) {
        if (mTextSizePopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.news_detail_set_textsize_popuwindow, null);
            // All rows share this onClick, and the id of the row picks the size.
            for (int id : FONT_ROWS) {
                view.findViewById(id).setOnClickListener(this);
            }
            mTextSizePopupWindow = createPopupWindow(view);
        }
        mTextSizePopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void showLightPopupWindow(View anchor) {
        if (mLightPopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.news_detail_setting_seekbar_popupwindow, null);
            final TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
            SeekBar sb = (SeekBar) view.findViewById(R.id.sb);
            // The range is 0 to 225, and the label shows a percentage by integer division; for
            // example, progress 112 shows 112*100/225 = 49, and 225 shows 100.
            sb.setMax(LIGHT_MAX);
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvSize.setText(mContext.getString(R.string.setting_light_num, progress * 100 / LIGHT_MAX));
                    // setProgress below fires this with fromUser false, so opening the popup
                    // updates only the label; only a drag saves a value and changes the
                    // brightness.
                    if (fromUser) {
                        setLight(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            mLightPopupWindow = createPopupWindow(view);
        }
        // The seek bar is looked up again because the local sb exists only in the branch that
        // builds the popup, and its progress is refreshed on every show.
        SeekBar sb = (SeekBar) mLightPopupWindow.getContentView().findViewById(R.id.sb);
        // Uses the saved value, or the system brightness minus 30 when none has been saved; for
        // example, a system value of 200 gives 170.
        sb.setProgress(Tools.getInformain("lightSet", getSystemLight(), mContext));
        mLightPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * @param fontSize in dp
     */
    private void setFontSize(int fontSize) {
        // The preference keeps dp, but the listeners receive px from DensityUtil.dip2px.
        Tools.setInformain("fontSize", fontSize, mContext);
        int px = DensityUtil.dip2px(mContext, fontSize);
        if (mOnPopLightSetListener != null) {
            mOnPopLightSetListener.changeTextSize(px);
        }
        // Iterating over a copy lets a page remove or add itself during the call without a
        // ConcurrentModificationException.
        for (FontSizeChange fontSizeChange : new ArrayList<FontSizeChange>(mFontSizeChanges)) {
            fontSizeChange.onFontSizeChangeListener(px);
        }
    }

    private void setLight(int number) {
        // The raw seek bar value is stored, not the resulting brightness.
        Tools.setInformain("lightSet", number, mContext);
        if (mOnPopLightSetListener != null) {
            mOnPopLightSetListener.setLight(number);
        }
    }

    /**
     * Switches day and night.
     */
    private void changeDayNight() {
        // THEME_BLACK becomes THEME_WHITE, and any other stored value becomes THEME_BLACK.
        int theme = Tools.getInformain("theme", PiScrollView.THEME_WHITE, mContext) == PiScrollView.THEME_BLACK ? PiScrollView.THEME_WHITE : PiScrollView.THEME_BLACK;
        Tools.setInformain("theme", theme, mContext);
        // The new theme is saved first, so this getInstance call makes SkinBiz pick the matching
        // image backgrounds before the listener redraws.
        SkinBiz.getInstance(mContext);
        if (mOnPopLightSetListener != null) {
            mOnPopLightSetListener.changeTheme(theme);
            mOnPopLightSetListener.setStyleSkin(theme);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail_set_text_size) {
            // Each branch closes the menu before acting, so only one popup shows at a time.
            mSettingPopupWindow.dismiss();
            showTextSizePopupWindow(mAnchor);
        } else if (id == R.id.detail_set_light) {
            mSettingPopupWindow.dismiss();
            showLightPopupWindow(mAnchor);
        } else if (id == R.id.detail_set_day_night) {
            mSettingPopupWindow.dismiss();
            changeDayNight();
        } else {
            // Other ids are matched against the font rows, and an id that matches none does
            // nothing.
            for (int i = 0; i < FONT_ROWS.length; i++) {
                if (id == FONT_ROWS[i]) {
                    // The font rows exist only in the text size popup, so mTextSizePopupWindow is
                    // already built when one of them is clicked.
                    mTextSizePopupWindow.dismiss();
                    setFontSize(FONT_SIZES[i]);
                }
            }
        }
    }

    /** System brightness minus 30, as setLight expects it back. */
    private int getSystemLight() {
        // Settings.System.getInt returns 130 when the setting is missing or not a number.
        int brightness = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 130);
        // Clamped at 0, so a system value of 20 gives 0 rather than -10.
        return Math.max(0, brightness - 30);
    }

    private PopupWindow createPopupWindow(View view) {
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it shows.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, together with setOutsideTouchable, lets a touch outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * The popups stay built and can be shown again later, but the listener is set only in the
     * constructor, so after this no activity hears the choices.
     */
    public void release() {
        dismiss(mSettingPopupWindow);
        dismiss(mTextSizePopupWindow);
        dismiss(mLightPopupWindow);
        mFontSizeChanges.clear();
        mOnPopLightSetListener = null;
        mAnchor = null;
    }

    private void dismiss(PopupWindow popupWindow) {
        // Skips popups that were never built or are already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
