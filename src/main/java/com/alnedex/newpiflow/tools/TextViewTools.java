/*
 * Both methods end in one setTextSize call with COMPLEX_UNIT_PX and the pixel value from
 * DensityUtil.dip2px; the Button variant just delegates, since a Button is a TextView.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.se.tools.DensityUtil;

/**
 * Text sizes given in dp, set in pixels so that the font-scale setting does not change them.
 */
public class TextViewTools {

	public static void setTextViewSizeByComplexUnitPx(Context context, TextView textView, float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, size));
	}

	public static void setButtonTextSizeByComplexUnitPx(Context context, Button button, float size) {
		setTextViewSizeByComplexUnitPx(context, button, size);
	}
}
