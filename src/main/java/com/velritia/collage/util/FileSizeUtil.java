/*
 * Formats byte counts with 1024-based units and one decimal, using Locale.US so the decimal
 * separator is always a dot.
 */
package com.velritia.collage.util;

import java.util.Locale;

/**
 * Byte counts as short labels: "512 B", "12.5 KB", "1.2 MB".
 */
public class FileSizeUtil {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            // 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5 KB".
            return String.format(Locale.US, "%.1f KB", size / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }
}
