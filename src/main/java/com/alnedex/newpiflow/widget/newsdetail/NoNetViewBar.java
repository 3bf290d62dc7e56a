/*
 * Self-styled TextView showing the no-network message centred on a translucent dark background,
 * built entirely in code with no XML.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alnedex.hwread.dep.R;

/**
 * Bar that tells there is no network. The host decides what a tap on it does.
 */
public class NoNetViewBar extends TextView {

	public NoNetViewBar(Context context) {
		super(context);
		// 12dp is converted to pixels with the display density, e.g. 36 px at density 3, and used
		// on all four sides.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#cc333333"));
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setText(R.string.no_network);
	}
}
