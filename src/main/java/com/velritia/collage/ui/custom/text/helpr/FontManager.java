/*
 * Holds the parsed font list in one shared instance and answers which fonts have a file on disk.
 * The list comes from the saved remote JSON when present, else from the bundled file, and is
 * parsed lazily on the first getFontList; saveFontConfig stores new JSON and replaces the list at
 * once. A font counts as downloaded exactly when its file exists, which FontDownloader creates and
 * getTypeface reads.
 */
package com.velritia.collage.ui.custom.text.helpr;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velritia.collage.App;
import com.velritia.collage.util.PreferenceUtils;
import com.velritia.collage.util.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The font list (the one saved from the remote config, else the bundled font_config.json) and the
 * downloaded font files, kept as <files>/fonts/<resId>.ttf.
 */
public class FontManager {

    private static final String CONFIG_KEY = "json_font_config";

    private static FontManager instance;

    private List<TextFontInfo> fontList = new ArrayList<>();

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void loadFonts() {
        String json = PreferenceUtils.getString(CONFIG_KEY, "");
        // An empty saved value means no remote list has been saved yet.
        if (TextUtils.isEmpty(json)) {
            json = FileUtils.readTextFile(App.getInstance(), "font_config.json");
        }
        parseFonts(json);
    }

    public void saveFontConfig(String json) {
        PreferenceUtils.putString(CONFIG_KEY, json);
        parseFonts(json);
    }

    private void parseFonts(String json) {
        try {
            List<TextFontInfo> fonts = new Gson().fromJson(json, new TypeToken<List<TextFontInfo>>() {
            }.getType());
            // A null parse result or an exception leaves the previous list in place.
            if (fonts != null) {
                fontList = fonts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TextFontInfo> getFontList() {
        // Loads again on each call for as long as the parsed list stays empty.
        if (fontList.isEmpty()) {
            loadFonts();
        }
        return fontList;
    }

    public TextFontInfo getFontById(int resId) {
        for (TextFontInfo font : getFontList()) {
            // The first font with that resId wins; null when none matches.
            if (font.resId == resId) {
                return font;
            }
        }
        return null;
    }

    public TextFontInfo findByName(String name) {
        for (TextFontInfo font : getFontList()) {
            // TextUtils.equals also matches when both names are null.
            if (TextUtils.equals(font.name, name)) {
                return font;
            }
        }
        return null;
    }

    static File getFontFile(TextFontInfo font) {
        // e.g. resId 12 gives fonts/12.ttf under the app's files folder.
        return new File(App.getInstance().getFilesDir(), "fonts/" + font.resId + ".ttf");
    }

    public boolean isDownloaded(TextFontInfo font) {
        return getFontFile(font).exists();
    }

    /** The downloaded font, or the default one while the file is missing or unreadable. */
    public static Typeface getTypeface(Context context, TextFontInfo font) {
        File file = getFontFile(font);
        if (file.exists()) {
            try {
                return Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return Typeface.DEFAULT;
    }
}
