package com.quatalia.videocollage;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
