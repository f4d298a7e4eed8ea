// Part of the stand-in for the libffmpeg runner (not served): thrown when no ffmpeg program can
// be run.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
