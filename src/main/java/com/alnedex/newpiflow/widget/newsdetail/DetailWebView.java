/*
 * WebView subclass with only the constructor that layout inflation uses, so it can be declared in
 * XML; it adds no behaviour of its own.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of a web article and of the H5 page; its host sets the clients and loads the url.
 */
public class DetailWebView extends WebView {

	public DetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
