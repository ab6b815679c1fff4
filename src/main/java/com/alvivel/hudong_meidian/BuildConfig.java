package com.alvivel.hudong_meidian;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
