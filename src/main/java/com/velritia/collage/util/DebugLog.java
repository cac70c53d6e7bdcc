/*
 * Writes debug-level logcat messages under the fixed tag "Collage", unless logTagged names another
 * tag.
 */
package com.velritia.collage.util;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class DebugLog {

    private static final String TAG = "Collage";

    public static void logMessage(String message) {
        // String.valueOf turns a null message into "null", since Log.d rejects a null message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        logMessage(message);
    }

    public static void logTagged(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logArgs(String format, Object... args) {
        // A format that does not match its args throws before anything is logged.
        logMessage(String.format(format, args));
    }
}
