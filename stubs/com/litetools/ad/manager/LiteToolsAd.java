package com.litetools.ad.manager;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the LiteTools ad SDK's set-up (an ad service, not rebuilt here): the ids and limits
 * are taken and nothing is started, so no ad ever loads.
 */
public class LiteToolsAd {

    public static Initializer with(Context context) {
        return new Initializer();
    }

    public static class Initializer {
        public Initializer lowIntersId(String id, String name) {
            return this;
        }

        public Initializer highRewardId(String id, String name) {
            return this;
        }

        public Initializer addNativeId(String id, String name) {
            return this;
        }

        public Initializer intersAdTimeLimit(int time, TimeUnit unit) {
            return this;
        }

        public Initializer nativeAdTimeLimit(int time, TimeUnit unit) {
            return this;
        }

        public Initializer isNoAd(boolean noAd) {
            return this;
        }

        public void init() {
        }
    }
}
