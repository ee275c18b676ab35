package com.lanmebex.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
