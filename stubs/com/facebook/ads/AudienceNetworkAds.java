package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Meta's Audience Network SDK (an ad service, not rebuilt here): starts nothing.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
