/*
 * A stateless helper whose one method builds combinations with an index array instead of
 * recursion. The result holds C(n, k) fresh arrays, for example 4 arrays for four values and k 3.
 */
package com.alnedex.newpiflow.model.ui;

import java.util.ArrayList;
import java.util.List;

public class ArrangeMentProblem {

	/**
	 * Every k-element combination of values, each in the order of values, the combinations in
	 * lexicographic order of their positions: {0,1,2,3} with k 3 gives {0,1,2}, {0,1,3}, {0,2,3},
	 * {1,2,3}. Null when there are fewer than k values.
	 */
	public List<int[]> combine(int[] values, int k) {
		if (values == null || k < 1 || values.length < k) {
			return null;
		}
		List<int[]> result = new ArrayList<int[]>();
		int[] index = new int[k];
		for (int i = 0; i < k; i++) {
			index[i] = i;
		}
		while (true) {
			int[] combination = new int[k];
			for (int i = 0; i < k; i++) {
				combination[i] = values[index[i]];
			}
			result.add(combination);
			// Moves the rightmost position that can still advance, and resets those after it.
			int i = k - 1;
			// Position i can reach at most values.length - k + i. With 4 values and k 3, the last
			// combination {1,2,3} has every position at its bound, which ends the loop.
			while (i >= 0 && index[i] == values.length - k + i) {
				i--;
			}
			if (i < 0) {
				return result;
			}
			index[i]++;
			for (int j = i + 1; j < k; j++) {
				index[j] = index[j - 1] + 1;
			}
		}
	}
}
