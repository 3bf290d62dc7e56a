/*
 * Adds nothing to View; the three constructors pass their arguments straight to View's matching
 * ones, so subclasses can be created from code or from XML.
 */
package com.alnedex.newpiflow.widget.articleDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the self-drawn blocks of the article body.
 */
public abstract class ItemBaseView extends View {

	public ItemBaseView(Context context) {
		super(context);
	}

	public ItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
