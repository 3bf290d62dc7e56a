/*
 * ViewPager subclass with only the XML constructor; all paging and page handling are ViewPager's
 * own.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the article detail screen, one ArticlePage per page.
 */
public class NewsDetailViewPager extends ViewPager {

	public NewsDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
