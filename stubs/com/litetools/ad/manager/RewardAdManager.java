package com.litetools.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the LiteTools rewarded-video manager (an ad service, not rebuilt here): no ad ever
 * loads and no reward is granted. Loading and showing fail on the main thread, as an SDK with no
 * fill reports it.
 */
public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public boolean canShow() {
        return false;
    }

    public void loadRewardAd(RewardedAdLoadListener listener) {
        handler.post(() -> listener.onRewardedAdFailedToLoad(new LoadAdError("no ad")));
    }

    public void showRewardAd(Activity activity, String placement, RewardedAdActionListener listener) {
        handler.post(() -> listener.onRewardedAdFailedToShow(new AdError("no ad loaded")));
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
