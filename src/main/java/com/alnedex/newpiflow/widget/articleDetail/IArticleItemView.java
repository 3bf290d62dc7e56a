/*
 * Lets the article page drive text and image blocks alike: it lays each block out for a width,
 * reads its height, and passes on taps, image loads, text size, theme and release.
 */
package com.alnedex.newpiflow.widget.articleDetail;

import java.util.ArrayList;

/**
 * A block of the article body (text or image) laid out by the article page.
 */
public interface IArticleItemView {

	/**
	 * Height of the laid-out content in pixels.
	 */
	int getRectHeight();

	void onclickListener(String url, ArrayList<String> imageArry);

	void requestBitmap(boolean requestForDiskLru);

	void release();

	void changeTextSize(int size);

	void changeTheme(int theme);

	/**
	 * Lays the content out for the given width.
	 */
	void mesure(int width);
}
