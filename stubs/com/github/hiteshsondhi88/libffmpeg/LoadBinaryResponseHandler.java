// Part of the stand-in for the libffmpeg runner (not served): told when the ffmpeg program
// cannot be used.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onFailure() {
    }
}
