/*
 * Built once per news item: the constructor copies the text fields, turning nulls into empty
 * strings, and picks the card kind from whether there is an image URL. PiData.measure and stretch
 * then fill in the geometry and the two line vectors. composeUrl reads ivWidth and ivHeight, so it
 * is meant to be called after layout.
 */
package com.alnedex.newpiflow.model;

import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.Vector;

/**
 * One card of a PiData page. Positions are in pixels relative to the page; title lines are
 * relative to the card (below the image for image cards), snippet lines are stored 160 px above
 * where ItemView draws them.
 */
public class PiDataItem {

	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Size of the image inside the card; both stay 0 for text cards.
	 */
	public int ivWidth;
	public int ivHeight;
	/**
	 * 0 text card, 1 image card.
	 */
	public int viewType;
	/**
	 * In the left column of the page.
	 */
	public boolean left;

	/**
	 * Taken straight from getId, without the null-to-empty mapping used for the other strings.
	 */
	public String id;
	public String title;
	public String time;
	public String src;
	public String snippet;
	public String imgUrl;
	/**
	 * Width of the time text, which is drawn right-aligned.
	 */
	public float srcW;

	/**
	 * Title lines and snippet lines, cleared and refilled on each measure.
	 */
	public Vector<AlignedFont> mStringVector = new Vector<AlignedFont>();
	public Vector<AlignedFont> mStringVectorDesc = new Vector<AlignedFont>();

	private FlowNewsinfo newsinfo;
	private PiImageView iv;
	private boolean noLick;
	private boolean inAnimed;

	public PiDataItem(FlowNewsinfo newsinfo) {
		this.newsinfo = newsinfo;
		id = newsinfo.getId();
		title = text(newsinfo.getTitle());
		time = text(newsinfo.getTime());
		src = text(newsinfo.getSrc());
		snippet = text(newsinfo.getSnippet());
		imgUrl = text(newsinfo.getImgurl());
		viewType = imgUrl.length() > 0 ? 1 : 0;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public FlowNewsinfo getNewsinfo() {
		return newsinfo;
	}

	public int getBanner() {
		return newsinfo.getBanner();
	}

	public PiImageView getIv() {
		return iv;
	}

	public void setIv(PiImageView iv) {
		this.iv = iv;
	}

	/**
	 * The image URL asking for the card's image size; also the key of the image caches.
	 */
	public String composeUrl() {
		// A text card gives width and height 0; a stretched image card asks for its stretched
		// size.
		return imgUrl + "&width=" + ivWidth + "&height=" + ivHeight;
	}

	public boolean isNoLick() {
		return noLick;
	}

	public void setNoLick(boolean noLick) {
		this.noLick = noLick;
	}

	public boolean isInAnimed() {
		return inAnimed;
	}

	public void setInAnimed(boolean inAnimed) {
		this.inAnimed = inAnimed;
	}

	/**
	 * Keeps newsinfo, so getBanner and getNewsinfo still work after release.
	 */
	public void release() {
		mStringVector.clear();
		mStringVectorDesc.clear();
		iv = null;
	}
}
