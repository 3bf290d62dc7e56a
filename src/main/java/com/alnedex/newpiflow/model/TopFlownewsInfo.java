/*
 * An immutable holder: the constructor sets all three values and they are only read back
 * afterwards, so a new instance is needed when the banner's view or height changes.
 */
package com.alnedex.newpiflow.model;

import android.view.View;

import com.alnedex.se.model.FlowNewsinfo;

/**
 * A full-width banner card that left the list: its view, its height and its news.
 */
public class TopFlownewsInfo {

	private View view;
	private int height;
	private FlowNewsinfo newsinfo;

	public TopFlownewsInfo(View view, int height, FlowNewsinfo newsinfo) {
		this.view = view;
		this.height = height;
		this.newsinfo = newsinfo;
	}

	public View getView() {
		return view;
	}

	public int getHeight() {
		return height;
	}

	public FlowNewsinfo getNewsinfo() {
		return newsinfo;
	}
}
