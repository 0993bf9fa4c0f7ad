package com.am.js;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
