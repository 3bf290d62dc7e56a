/*
 * Carries the three groups of PiDataItem that AlignmentProblem.solve fills in: the chosen triple,
 * the next three leftover items, and all the items after those.
 */
package com.alnedex.newpiflow.model.ui;

import com.alnedex.newpiflow.model.PiDataItem;

import java.util.List;

public class AlignmentItems {
	private List<PiDataItem> firstThree;
	/**
	 * Takes every item beyond the chosen triple and the first three leftovers, so its size is
	 * unbounded.
	 */
	private List<PiDataItem> twos;
	private List<PiDataItem> twoThree;
	public List<PiDataItem> getFirstThree() {
		return firstThree;
	}
	public void setFirstThree(List<PiDataItem> firstThree) {
		this.firstThree = firstThree;
	}
	public List<PiDataItem> getTwos() {
		return twos;
	}
	public void setTwos(List<PiDataItem> twos) {
		this.twos = twos;
	}
	public List<PiDataItem> getTwoThree() {
		return twoThree;
	}
	public void setTwoThree(List<PiDataItem> twoThree) {
		this.twoThree = twoThree;
	}
	
	
	
}
