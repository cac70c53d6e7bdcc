package com.velritia.photoselector.util;

import android.content.Context;

import java.io.File;

/**
 * Cache settings for ImageFetcher.init.
 */
public class ImageLoaderConfig {
    public static final String DEFAULT_CONFIG = "thumbs";

    public static class Builder {
        final File diskCacheDir;
        float memoryPercent = 0.1f;
        public boolean diskCacheEnabled;

        public Builder(Context context, String name) {
            diskCacheDir = new File(context.getCacheDir(), name);
        }

        /**
         * Share of the app's memory kept for decoded images, between 0.01 and 0.8.
         */
        public void setMemoryPercent(float percent) {
            memoryPercent = Math.max(0.01f, Math.min(percent, 0.8f));
        }
    }
}
