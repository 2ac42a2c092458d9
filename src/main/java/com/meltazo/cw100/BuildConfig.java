package com.meltazo.cw100;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
