package com.obvavik.obvavik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
