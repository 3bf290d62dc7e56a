/*
 * Adds a pressed tint over whatever the view draws, following the pressed state it copies from its
 * parent.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Block of a card that darkens while the card under the finger is pressed.
 */
public class TouchView extends View {

	private static final int PRESSED_COLOR = 0x33000000;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// takes the pressed state of the card it sits in
		setDuplicateParentStateEnabled(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every state change, since a view with no state-dependent drawable would not
		// repaint when a press starts or ends.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(PRESSED_COLOR);
		}
	}
}
