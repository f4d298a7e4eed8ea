/*
 * Contract for an encoder that reports to an OnEncoding listener and can be started or cancelled.
 */
package com.quatalia.combinevideo;

public interface IEncoder {
	void setOnEncoding(OnEncoding onEncoding);
	void startEncoding();
	void cancelEncoding(boolean stop);
}
