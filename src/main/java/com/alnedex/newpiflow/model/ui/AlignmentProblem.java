/*
 * Picks, from index triples over a list of PiDataItem, the triple whose tallest item best balances
 * the other two, and splits the list into three groups around it. The constructor records the list
 * and the indices 0..n-1. solve asks ArrangeMentProblem.combine for index arrays and scores each
 * one. It then stores the groups in an AlignmentItems and empties the caller's list.
 */
package com.alnedex.newpiflow.model.ui;

import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;

public class AlignmentProblem {

	private final int NUM_ALIGN = 3;

	private AlignmentItems alignmentItems;
	private int[] values;
	private List<PiDataItem> bags;

	public AlignmentProblem(List<PiDataItem> bags) {
		this.bags = bags;
		values = new int[bags.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = i;
		}
	}

	/**
	 * Stays null until solve has run and combine has returned a non-null result.
	 */
	public AlignmentItems getAlignmentItems() {
		return alignmentItems;
	}

	public void solve() {
		ArrangeMentProblem problem = new ArrangeMentProblem();

		List<int[]> result = problem.combine(values, NUM_ALIGN);
		if (result != null) {
			ArrayList<PiDataItem> triple = new ArrayList<PiDataItem>(3);
			int bestvalue = Integer.MAX_VALUE;
			int[] bestAl = null;
			for (int[] value : result) {
				triple.clear();
				for (int j = 0; j < value.length; j++) {
					triple.add(bags.get(value[j]));
				}

				// The tallest item goes on the left and the rest on the right; with heights 5, 3
				// and 2, l = 5 and r = 5, so the score is 0. Because the test is strict, the first
				// of two equally tall items wins.
				PiDataItem maxItem = null;
				int h = 0;
				for (PiDataItem item : triple) {
					// The left flag is written on the shared items themselves, so it holds
					// whatever the last examined triple set.
					item.left = false;
					if (item.height > h) {
						maxItem = item;
						h = item.height;
					}
				}
				maxItem.left = true;

				int r = 0;
				int l = 0;
				for (PiDataItem item : triple) {
					if (item.left) {
						l += item.height;
					} else {
						r += item.height;
					}
				}

				// Strict comparison keeps the earliest triple among those with equal scores.
				if (Math.abs(l - r) < bestvalue) {
					bestAl = value;
					bestvalue = Math.abs(l - r);
				}
			}

			List<PiDataItem> firstThree = new ArrayList<PiDataItem>(3);
			List<PiDataItem> twoThree = new ArrayList<PiDataItem>(3);
			List<PiDataItem> twos = new ArrayList<PiDataItem>(2);

			// The items are walked in list order, so the leftovers keep their original order: the
			// first three not in the best triple go to twoThree, and any later ones go to twos.
			for (int i = 0; i < bags.size(); i++) {
				boolean put = false;
				for (int j = 0; j < bestAl.length; j++) {
					if (i == bestAl[j]) {
						firstThree.add(bags.get(i));
						put = true;
					}
				}
				if (!put) {
					if (twoThree.size() < 3) {
						twoThree.add(bags.get(i));
					} else {
						twos.add(bags.get(i));
					}
				}
			}
			LogTools.showLog("AlignmentProblem", "bags size:" + bags.size()
					+ " ");
			// Clears the caller's own list; after this the items are reachable only through
			// alignmentItems.
			bags.clear();

			alignmentItems = new AlignmentItems();
			alignmentItems.setFirstThree(firstThree);
			alignmentItems.setTwos(twos);
			alignmentItems.setTwoThree(twoThree);

			LogTools.showLog("AlignmentProblem", "twoThree:" + twoThree.size());

			LogTools.showLog("AlignmentProblem", "bestvalue:" + bestvalue
					+ " ");

		}

	}

}
