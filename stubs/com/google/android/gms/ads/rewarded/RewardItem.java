package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' reward; the ad stand-ins never grant one.
 */
public interface RewardItem {
    String getType();
}
