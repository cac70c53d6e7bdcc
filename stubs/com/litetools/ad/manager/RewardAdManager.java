package com.litetools.ad.manager;

import android.app.Activity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the LiteTools rewarded-video manager (an ad service, not rebuilt here): no ad ever
 * loads and no reward is granted. Loading and showing never answer: the app's callers grant the
 * locked item when a load fails, so a stand-in that reported failure would open every ad lock.
 */
public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public boolean canShow() {
        return false;
    }

    public void loadRewardAd(RewardedAdLoadListener listener) {
        // no answer: the ad is still loading when the user closes the unlock dialog
    }

    public void showRewardAd(Activity activity, String placement, RewardedAdActionListener listener) {
        // no answer: no ad has loaded
    }

    public interface RewardedAdLoadListener {
        void onRewardedAdLoaded();

        void onRewardedAdFailedToLoad(LoadAdError error);
    }

    public interface RewardedAdActionListener {
        void onRewardedAdOpened();

        void onRewardedAdClosed();

        void onRewardedAdFailedToShow(AdError error);

        void onUserEarnedReward(RewardItem reward);
    }
}
