package com.litetools.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the LiteTools native ad view (an ad service, not rebuilt here): an empty
 * FrameLayout whose ad never loads, so its callbacks never fire.
 */
public class NativeView extends FrameLayout {

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String name, String... adIds) {
    }

    public void setCallback(CallbackAdapter callback) {
    }

    public void fetchAd() {
    }

    public boolean hasLoaded() {
        return false;
    }

    public static class CallbackAdapter {
        public void onFirstShowAd() {
        }

        public void onClickedAd() {
        }
    }
}
