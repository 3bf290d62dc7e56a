/*
 * Paints a filled triangle with corners at the top left, top right and bottom left, then lets
 * TextView draw the text over it.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Corner label: the text on a triangle that fills the top left half of the view, in the colour
 * of the cards' label triangle.
 */
public class TriangleTextView extends TextView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public TriangleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 三角形背景
		mPaint.setColor(FlowResource.COLOR_SANJIAO_BG);
		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(getWidth(), 0);
		mPath.lineTo(0, getHeight());
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		// Called last so that the text lies on top of the triangle.
		super.onDraw(canvas);
	}
}
