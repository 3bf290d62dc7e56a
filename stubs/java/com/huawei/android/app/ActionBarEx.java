// Stand-in for the Huawei device SDK's com.huawei.android.app.ActionBarEx (start/end icons on the ActionBar).
package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Puts the ActionBar's custom view in a row between a start and an end icon. A start icon shown
 * without a drawable is an "X".
 */
public class ActionBarEx {

    private static final String ROW_TAG = "ActionBarEx";

    public static void setStartIcon(ActionBar actionBar, boolean icon1Visible, Drawable icon1, View.OnClickListener listener1) {
        ImageView icon = (ImageView) row(actionBar).getChildAt(0);
        if (icon1 == null && icon.getDrawable() == null) {
            icon1 = icon.getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        setIcon(icon, icon1Visible, icon1, listener1);
    }

    public static void setEndIcon(ActionBar actionBar, boolean icon2Visible, Drawable icon2, View.OnClickListener listener2) {
        ViewGroup row = row(actionBar);
        setIcon((ImageView) row.getChildAt(row.getChildCount() - 1), icon2Visible, icon2, listener2);
    }

    private static void setIcon(ImageView icon, boolean visible, Drawable drawable, View.OnClickListener listener) {
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }
        icon.setOnClickListener(listener);
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static ViewGroup row(ActionBar actionBar) {
        View custom = actionBar.getCustomView();
        if (custom != null && ROW_TAG.equals(custom.getTag())) {
            return (ViewGroup) custom;
        }
        LinearLayout row = new LinearLayout(actionBar.getThemedContext());
        row.setTag(ROW_TAG);
        row.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setCustomView(row, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        row.addView(newIcon(row));
        if (custom != null) {
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            row.addView(custom, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        row.addView(newIcon(row));
        return row;
    }

    private static ImageView newIcon(ViewGroup row) {
        ImageView icon = new ImageView(row.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        icon.setVisibility(View.GONE);
        return icon;
    }
}
