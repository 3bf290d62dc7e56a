/*
 * Holds values fixed at construction and offers getters only, so a laid-out line cannot change
 * after it is made; drawing code reads the string, position and scale back from it.
 */
package com.alnedex.newpiflow.widget.aligendText;

/**
 * One laid-out line of text: the string, its x, its baseline y and its horizontal scale.
 */
public class AlignedFont {

	private String fontStr;
	private float posx;
	private float posy;
	private float scaleX;

	public AlignedFont(String fontStr, float posx, float posy, float scaleX) {
		this.fontStr = fontStr;
		this.posx = posx;
		this.posy = posy;
		this.scaleX = scaleX;
	}

	public String getFontStr() {
		return fontStr;
	}

	public float getPosx() {
		return posx;
	}

	public float getPosy() {
		return posy;
	}

	public float getScaleX() {
		return scaleX;
	}
}
