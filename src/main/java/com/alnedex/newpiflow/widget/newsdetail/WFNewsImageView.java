/*
 * Holds the state the article page needs while loading each image. That state is the index, URL,
 * request width, load result, group flag and a bitmap waiting to be shown, all as plain fields
 * with getters and setters. The XML constructor only sets centre-crop. The code constructor also
 * builds its own LinearLayout params, so the view is meant to be added to a vertical LinearLayout.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.se.tools.DensityUtil;

/**
 * One image of an article page: the top image (from XML), an image of a group (GetDetailViewImages)
 * or a single content image sized to its view. It keeps the image's index in the page's image list,
 * its URL, and a bitmap that arrived while the page could not show it yet.
 */
public class WFNewsImageView extends ImageView {

	/**
	 * Place in the page's image list; 0 for views from XML until setIndex is called.
	 */
	private int index;
	private String imgUrl;
	/**
	 * Width in px to request the image at. The code constructor sets it to the view width, and
	 * GetDetailViewImages sets it to the computed column width.
	 */
	private int ivWidth;
	/**
	 * Set by the loader through setLoadSucess; release puts it back to false.
	 */
	private boolean loadSucess;
	private boolean groupImage;
	/**
	 * Kept until the page shows it or release clears it.
	 */
	private Bitmap bitmap;

	public WFNewsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * A content image of viewW x viewH px, marginTop dp below the view before it in the content
	 * column. imgW x imgH is the image's own size; cropToFill crops it to the view instead of
	 * fitting it in.
	 */
	public WFNewsImageView(Context context, int viewW, int viewH, int imgW, int imgH, int index,
			int marginTop, boolean groupImage, String imgUrl, boolean cropToFill) {
		super(context);
		this.index = index;
		this.groupImage = groupImage;
		this.imgUrl = imgUrl;
		this.ivWidth = viewW;
		// FIT_CENTER shows the whole image inside viewW x viewH with empty bands where the aspect
		// ratios differ; CENTER_CROP fills the view and cuts off the overflow.
		setScaleType(cropToFill ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewW, viewH);
		// marginTop is given in dp and converted here, e.g. 16 becomes 48 px at density 3.
		params.topMargin = DensityUtil.dip2px(context, marginTop);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		setLayoutParams(params);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Width in px the image is requested at.
	 */
	public int getIvWidth() {
		return ivWidth;
	}

	public void setIvWidth(int ivWidth) {
		this.ivWidth = ivWidth;
	}

	public boolean isLoadSucess() {
		return loadSucess;
	}

	public void setLoadSucess(boolean loadSucess) {
		this.loadSucess = loadSucess;
	}

	public boolean isGroupImage() {
		return groupImage;
	}

	public void setGroupImage(boolean groupImage) {
		this.groupImage = groupImage;
	}

	/**
	 * The bitmap loaded but not shown yet.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Lets go of the shown and the pending bitmap, the background and the touch listener.
	 */
	public void release() {
		// Drops the listener and both drawables, and clears the pending bitmap so this view no
		// longer holds it; the view then reads as not loaded.
		setOnTouchListener(null);
		setImageDrawable(null);
		setBackgroundDrawable(null);
		bitmap = null;
		loadSucess = false;
	}
}
