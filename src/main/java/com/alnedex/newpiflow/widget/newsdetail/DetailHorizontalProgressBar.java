/*
 * A ProgressBar subclass that only forwards the three standard constructors to ProgressBar and
 * adds no behavior of its own.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DetailHorizontalProgressBar extends ProgressBar{

	public DetailHorizontalProgressBar(Context context) {
		super(context);
	}

	public DetailHorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DetailHorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
