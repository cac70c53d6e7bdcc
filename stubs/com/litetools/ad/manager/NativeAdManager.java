package com.litetools.ad.manager;

/**
 * Stand-in for the LiteTools native ad preloader (an ad service, not rebuilt here): fetches nothing.
 */
public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public static NativeAdManager getInstance(String name, String... adIds) {
        return INSTANCE;
    }

    public void fetchAd() {
    }
}
