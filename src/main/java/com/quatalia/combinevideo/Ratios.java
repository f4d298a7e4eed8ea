/*
 * Tallies aspect ratios, merging values within 0.001 of each other, and returns the most frequent
 * one.
 */
package com.quatalia.combinevideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Ratios {
	private List<RatioFreq> ratios = new ArrayList<RatioFreq>();

	public Ratios() {
	}

	public void addRatio(float newRatio) {
		boolean ratioFound = false;
		for (int i = 0; i < ratios.size(); i++) {
			// A new value joins the first stored ratio within 0.001, so 1.7777 and 1.7780 count as
			// one.
			if (Math.abs(ratios.get(i).ratio - newRatio) < 0.001) {
				ratios.get(i).freq++;
				ratioFound = true;
				break;
			}
		}
		if (!ratioFound) {
			RatioFreq ratioFreq = new RatioFreq(newRatio);
			ratios.add(ratioFreq);
		}
	}

	// Most frequent ratio
	public float getRatio() {
		// Sorts by descending count; the sort is stable, so ties go to the ratio added first, and
		// at least one ratio must have been added.
		Collections.sort(ratios, new Comparator<RatioFreq>() {
			@Override
			public int compare(RatioFreq lhs, RatioFreq rhs) {
				return Integer.valueOf(rhs.freq).compareTo(lhs.freq);
			}
		});

		return ratios.get(0).ratio;
	}
}
