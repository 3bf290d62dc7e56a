/*
 * Walks the view tree depth first, clearing drawable callbacks so the drawables no longer refer to
 * their views, and empties each group only after its children are handled.
 */
package com.alnedex.newpiflow.tools;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class OtherUtils {

	/**
	 * Detaches the images and backgrounds of every view under group, then removes its children.
	 */
	public static void recyleViewGroup(ViewGroup group) {
		// The root group's own background is left as it is; each nested group has its background
		// cleared by its parent's loop.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				recyleViewGroup((ViewGroup) child);
			} else if (child instanceof ImageView) {
				Drawable drawable = ((ImageView) child).getDrawable();
				if (drawable != null) {
					drawable.setCallback(null);
					((ImageView) child).setImageDrawable(null);
				}
			}
			Drawable background = child.getBackground();
			if (background != null) {
				background.setCallback(null);
				child.setBackground(null);
			}
		}
		group.removeAllViews();
	}
}
