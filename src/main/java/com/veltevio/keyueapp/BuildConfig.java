package com.veltevio.keyueapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
