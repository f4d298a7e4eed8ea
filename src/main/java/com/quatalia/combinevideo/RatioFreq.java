/*
 * Pairs an aspect ratio with how many tiles had it.
 */
package com.quatalia.combinevideo;

public class RatioFreq {
	float ratio = 0;
	int freq = 0;

	public RatioFreq() {
	}

	public RatioFreq(float ratio) {
		this.ratio = ratio;
		this.freq = 1;
	}

}
