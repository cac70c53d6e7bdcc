/*
 * Formats milliseconds as zero-padded minutes and seconds.
 */
package com.velritia.collage.util;

import java.util.Locale;

/**
 * Play times as minutes and seconds.
 */
public class TimeFormatter {

    /**
     * 83500 ms gives "01:23".
     */
    public static String format(long millis) {
        // Integer division drops partial seconds; minutes do not wrap into hours, so 3 hours gives
        // "180:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis) {
        return format(millis);
    }
}
