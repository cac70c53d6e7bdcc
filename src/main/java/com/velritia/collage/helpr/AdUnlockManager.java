/*
 * Records which resource ids have been unlocked, in seven separate categories, and persists each
 * category as a single string in a DiskCache. Every id is stored wrapped in commas and appended,
 * so lookup is a plain substring test. For example, adding 3 and then 12 gives ",3,,12,". That
 * string contains ",12," but not ",1,", so id 1 is never confused with 12. The constructor loads
 * all seven strings once. The add methods append and write back the whole string, while the check
 * methods only read the in-memory copy.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.velritia.collage.App;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.cache.DiskCache;

import java.util.Locale;

import com.velritia.collage.util.cache.StringSerializer;

public class AdUnlockManager {
    private static final String KEY_PATTERN_AD_UNLOCK = "key_pattern_ad_unlock";
    private static final String KEY_PIPRES_AD_UNLOCK = "key_pipres_ad_unlock";
    private static final String KEY_FILTER_AD_UNLOCK = "key_filter_ad_unlock";
    private static final String KEY_STICKER_AD_UNLOCK = "key_sticker_ad_unlock";
    private static final String KEY_FONT_AD_UNLOCK = "key_font_ad_unlock";
    private static final String KEY_POSTER_AD_UNLOCK = "key_poster_ad_unlock";
    private static final String KEY_SINGLE_FILTER_AD_UNLOCK = "key_single_filter_ad_unlock";
    private static AdUnlockManager instance;

    /**
     * May become null if the cache returns nothing for a key; add methods reset null to "", and
     * the check methods use TextUtils.isEmpty, which treats null as empty.
     */
    private String patternAdIds = "";
    private String pipResAdIds = "";
    private String filterResAdIds = "";
    private String stickerResAdIds = "";
    private String fontResAdIds = "";
    private String posterResAdIds = "";
    private String singleFilterResAdIds = "";

    /**
     * Initialised with the field declarations, before the constructor body runs, so the
     * constructor can read from it immediately.
     */
    private DiskCache cache = new DiskCache(App.getAppContext(), "AdUnlockManager");

    public AdUnlockManager() {
        // One try covers all seven reads: if the third read throws, the first two fields are
        // loaded and the rest keep their initial empty strings.
        try {
            patternAdIds = (String) cache.get(KEY_PATTERN_AD_UNLOCK, new StringSerializer());
            pipResAdIds = (String) cache.get(KEY_PIPRES_AD_UNLOCK, new StringSerializer());
            filterResAdIds = (String) cache.get(KEY_FILTER_AD_UNLOCK, new StringSerializer());
            stickerResAdIds = (String) cache.get(KEY_STICKER_AD_UNLOCK, new StringSerializer());
            fontResAdIds = (String) cache.get(KEY_FONT_AD_UNLOCK, new StringSerializer());
            posterResAdIds = (String) cache.get(KEY_POSTER_AD_UNLOCK, new StringSerializer());
            singleFilterResAdIds = (String) cache.get(KEY_SINGLE_FILTER_AD_UNLOCK, new StringSerializer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdUnlockManager getInstance() {
        if (instance == null) {
            synchronized (AdUnlockManager.class) {
                if (instance == null) {
                    instance = new AdUnlockManager();
                }
            }
        }

        return instance;
    }

    public void addFilterResAdId(int id) {
        // Locale.US keeps the digits ASCII whatever the device locale, so the token matches what
        // was stored earlier; id -5 becomes ",-5,".
        String filterId = String.format(Locale.US, ",%d,", id);
        if (filterResAdIds == null) filterResAdIds = "";
        // Unlocking an id that is already present neither grows the string nor rewrites the cache.
        if (!filterResAdIds.contains(filterId)) {
            filterResAdIds += filterId;
            // The whole accumulated string is written back under the category key, replacing the
            // previous value.
            cache.put(KEY_FILTER_AD_UNLOCK, filterResAdIds, new StringSerializer());
            DebugLog.logMessage("addFilterResAdId config = " + filterResAdIds);
        }
    }

    public void addFontResAdId(int id) {
        // Same append-and-persist steps as for filters, under the font key.
        String fontId = String.format(Locale.US, ",%d,", id);
        if (fontResAdIds == null) fontResAdIds = "";
        if (!fontResAdIds.contains(fontId)) {
            fontResAdIds += fontId;
            cache.put(KEY_FONT_AD_UNLOCK, fontResAdIds, new StringSerializer());
            DebugLog.logMessage("addFontResAdId config = " + fontResAdIds);
        }
    }

    public void addPatternAdId(int id) {
        // Same steps, under the pattern key.
        String patternId = String.format(Locale.US, ",%d,", id);
        if (patternAdIds == null) patternAdIds = "";
        if (!patternAdIds.contains(patternId)) {
            patternAdIds += patternId;
            cache.put(KEY_PATTERN_AD_UNLOCK, patternAdIds, new StringSerializer());
            DebugLog.logMessage("addPatternAdId config = " + patternAdIds);
        }
    }

    public void addPipResAdId(int id) {
        // Same steps, under the pip key.
        String pipResId = String.format(Locale.US, ",%d,", id);
        if (pipResAdIds == null) pipResAdIds = "";
        if (!pipResAdIds.contains(pipResId)) {
            pipResAdIds += pipResId;
            cache.put(KEY_PIPRES_AD_UNLOCK, pipResAdIds, new StringSerializer());
            DebugLog.logMessage("addPipResAdId config = " + pipResAdIds);
        }
    }

    public void addPosterResAdId(int id) {
        // Same steps, under the poster key.
        String posterResId = String.format(Locale.US, ",%d,", id);
        if (posterResAdIds == null) posterResAdIds = "";
        if (!posterResAdIds.contains(posterResId)) {
            posterResAdIds += posterResId;
            cache.put(KEY_POSTER_AD_UNLOCK, posterResAdIds, new StringSerializer());
            DebugLog.logMessage("addPosterResAdId config = " + posterResAdIds);
        }
    }

    public void addSingleFilterResAdId(int id) {
        // Same steps, under the single-filter key, which is kept apart from the filter category.
        String resId = String.format(Locale.US, ",%d,", id);
        if (singleFilterResAdIds == null) singleFilterResAdIds = "";
        if (!singleFilterResAdIds.contains(resId)) {
            singleFilterResAdIds += resId;
            cache.put(KEY_SINGLE_FILTER_AD_UNLOCK, singleFilterResAdIds, new StringSerializer());
            DebugLog.logMessage("addPosterResAdId config = " + singleFilterResAdIds);
        }
    }

    public void addStickerResAdId(int id) {
        // Same steps, under the sticker key.
        String stickerResId = String.format(Locale.US, ",%d,", id);
        if (stickerResAdIds == null) stickerResAdIds = "";
        if (!stickerResAdIds.contains(stickerResId)) {
            stickerResAdIds += stickerResId;
            cache.put(KEY_STICKER_AD_UNLOCK, stickerResAdIds, new StringSerializer());
            DebugLog.logMessage("addStickerResAdId config = " + stickerResAdIds);
        }
    }

    /**
     * Builds the same comma-wrapped token as the add method, so a lookup for 12 matches only an
     * entry added as 12; an empty or null store always answers false.
     */
    public boolean isFilterResUnlocked(int resId) {
        if (!TextUtils.isEmpty(filterResAdIds)) {
            String filterId = String.format(Locale.US, ",%d,", resId);
            if (filterResAdIds.contains(filterId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check methods from here on mirror the filter check, each against its own category string.
     */
    public boolean isFontResUnlocked(int resId) {
        if (!TextUtils.isEmpty(fontResAdIds)) {
            String fontId = String.format(Locale.US, ",%d,", resId);
            if (fontResAdIds.contains(fontId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPatternAdUnlocked(int patternId) {
        if (!TextUtils.isEmpty(patternAdIds)) {
            String patternStr = String.format(Locale.US, ",%d,", patternId);
            if (patternAdIds.contains(patternStr))
                return true;
        }

        return false;
    }

    public boolean isPipResUnlocked(int resId) {
        if (!TextUtils.isEmpty(pipResAdIds)) {
            String pipResStr = String.format(Locale.US, ",%d,", resId);
            if (pipResAdIds.contains(pipResStr))
                return true;
        }

        return false;
    }

    public boolean isPosterResUnlocked(int resId) {
        if (!TextUtils.isEmpty(posterResAdIds)) {
            String posterResStr = String.format(Locale.US, ",%d,", resId);
            if (posterResAdIds.contains(posterResStr)) {
                return true;
            }
        }

        return false;
    }

    public boolean isSingleFilterResUnlocked(int resId) {
        if (!TextUtils.isEmpty(singleFilterResAdIds)) {
            String singleFilterStr = String.format(Locale.US, ",%d,", resId);
            if (singleFilterResAdIds.contains(singleFilterStr)) {
                return true;
            }
        }

        return false;
    }

    public boolean isStickerResUnlocked(int resId) {
        if (!TextUtils.isEmpty(stickerResAdIds)) {
            String stickerResStr = String.format(Locale.US, ",%d,", resId);
            if (stickerResAdIds.contains(stickerResStr)) {
                return true;
            }
        }

        return false;
    }
}
