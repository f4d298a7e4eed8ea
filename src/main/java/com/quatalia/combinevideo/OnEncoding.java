/*
 * Callbacks reporting an encoding's start, frames, MP4 creation, progress and result.
 */
package com.quatalia.combinevideo;

public interface OnEncoding {
	public void onStart(String progressFile);
	public void onAddFrame(int number);
	public void onCreateMP4();
	public void onProgress(int progress);
	public void onFinish(String file);
}
