/*
 * Keeps the free collage's last ratio and background in the "app_prefs" preferences file, the same
 * file PreferenceUtils uses by default, so these keys must not clash with its other keys.
 */
package com.velritia.collage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velritia.collage.App;

/**
 * The free collage's last choices: the ratio (0 = 1:1) and the background, a colour or a pattern
 * name.
 */
public class AppPrefs {

    private static final String KEY_RATIO_TYPE = "free_ratio_type";
    private static final String KEY_BG_COLOR = "free_bg_color";
    private static final String KEY_BG_NAME = "free_bg_name";

    private static SharedPreferences prefs() {
        // Looked up on each call; Android caches the SharedPreferences object per file name, so
        // repeating the lookup is cheap.
        return App.getAppContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static int getRatioType() {
        // An unsaved ratio reads as 0, the 1:1 ratio.
        return prefs().getInt(KEY_RATIO_TYPE, 0);
    }

    public static void setRatioType(int type) {
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs().edit().putInt(KEY_RATIO_TYPE, type).apply();
    }

    public static void setBgColor(int color) {
        prefs().edit().putInt(KEY_BG_COLOR, color).apply();
    }

    public static void setBgName(String name) {
        prefs().edit().putString(KEY_BG_NAME, name).apply();
    }
}
