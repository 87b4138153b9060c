package com.evleRex.MyVodka;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
