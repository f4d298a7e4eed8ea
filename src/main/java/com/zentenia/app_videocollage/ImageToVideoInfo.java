/*
 * Holds one tile's still image path, its frame directory and how many numbered frames to write
 * there.
 */
package com.zentenia.app_videocollage;

public class ImageToVideoInfo {
    public String imagePath;
    public String tempDir;
    public int count;

    public ImageToVideoInfo(final String imagePath, final String tempDir, int count) {
        this.imagePath = imagePath;
        this.tempDir = tempDir;
        this.count = count;
    }
}
