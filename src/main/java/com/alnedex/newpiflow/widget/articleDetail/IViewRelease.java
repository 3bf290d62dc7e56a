/*
 * A single hook that the page calls when it is torn down.
 */
package com.alnedex.newpiflow.widget.articleDetail;

/**
 * A view that frees its drawables and children when its page goes away.
 */
public interface IViewRelease {

	void release();
}
