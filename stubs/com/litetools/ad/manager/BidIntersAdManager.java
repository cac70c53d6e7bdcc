package com.litetools.ad.manager;

import android.app.Activity;

/**
 * Stand-in for the LiteTools interstitial ad manager (an ad service, not rebuilt here): no
 * interstitial ever loads, so none can be shown.
 */
public class BidIntersAdManager {
    private static final BidIntersAdManager INSTANCE = new BidIntersAdManager();

    public static BidIntersAdManager getInstance() {
        return INSTANCE;
    }

    public void requestInterstitialAd() {
    }

    public boolean canShow() {
        return false;
    }

    public boolean canShowNoLimit() {
        return false;
    }

    public void showInterstitialAd(Activity activity, String placement) {
    }

    public void showIntersAdNoLimit(Activity activity, String placement) {
    }
}
