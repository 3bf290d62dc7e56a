/*
 * Adds no behaviour of its own: the constructor passes the context and layout resource straight to
 * LoadingViewLogic.
 */
package com.alnedex.newpiflow.uiLogic;

import android.content.Context;

/**
 * The loading / failure overlay of the favourites screen (R.layout.collection_loading_view).
 */
public class CollectionLoadingViewLogic extends LoadingViewLogic {

	public CollectionLoadingViewLogic(Context context, int layoutRes) {
		super(context, layoutRes);
	}
}
