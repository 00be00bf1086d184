package com.tordalix.sincroguia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
