/*
 * A TextView whose paint also draws an underline and smooths edges; any flags already set on the
 * paint are kept.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Link text drawn with an underline in the text colour.
 */
public class BottomLineText extends TextView {

	public BottomLineText(Context context, AttributeSet attrs) {
		super(context, attrs);
		getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The size is in pixels, as the caller converts it from dp.
	 */
	public void setTextSize(int px) {
		// An int argument picks this overload and is read as pixels, while float calls still go to
		// TextView's sp version.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	/**
	 * Text and underline take the colour.
	 */
	public void changeColor(int color) {
		setTextColor(color);
	}
}
