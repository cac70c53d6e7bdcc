package com.velritia.collage.util.ui;

/**
 * The size, in pixels of the longer side, that photos are decoded to: smaller when more photos
 * share one picture.
 */
public class PhotoSourceProvider {

    private static final int MAX_SIZE = 1920;

    public static int getMaxSize() {
        return MAX_SIZE;
    }

    /** One photo on its own, as in the photo editor. */
    public static int getDefault() {
        return getMaxSize();
    }

    public static int getInstance() {
        return getDefault();
    }

    public static int sizeForCount(int count) {
        return count <= 1 ? MAX_SIZE : count <= 4 ? 1280 : 960;
    }

    public static int forCount(int count) {
        return sizeForCount(count);
    }
}
