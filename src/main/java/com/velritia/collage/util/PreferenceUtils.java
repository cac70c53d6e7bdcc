/*
 * Thin wrappers over SharedPreferences in private mode. Each call opens the named file, or
 * "app_prefs" by default, and reads or writes one key. Writes use apply, so they finish on disk in
 * the background while the new value is visible at once.
 */
package com.velritia.collage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velritia.collage.App;

/**
 * SharedPreferences access. Calls without a file name use the app's default preferences file;
 * calls without a Context use the application's.
 */
public class PreferenceUtils {

    private static final String DEFAULT_FILE = "app_prefs";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(String file) {
        return prefs(App.getAppContext(), file);
    }

    /**
     * Returns null when nothing is stored.
     */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key is missing; a key stored with another type throws
        // ClassCastException.
        return prefs(DEFAULT_FILE).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(DEFAULT_FILE, key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored with another type throws ClassCastException rather than returning defValue.
        return prefs(DEFAULT_FILE).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs(DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }
}
