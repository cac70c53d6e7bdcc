package com.velritia.collage.global;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Which single filters are unlocked by rating the app and which by watching an ad. Each list is a
 * JSON array of filter ids, from the bundled assets and then from remote config. A value that
 * does not parse leaves the current list as it was.
 */
public class RateConfig {
    private static RateConfig instance;
    private Set<Integer> rateFilters = new HashSet<>();
    private Set<Integer> unlockAdFilters = new HashSet<>();

    public static synchronized RateConfig getInstance() {
        if (instance == null) {
            instance = new RateConfig();
        }
        return instance;
    }

    public void setRateJson(String json) {
        rateFilters = parseIds(json, rateFilters);
    }

    public void setUnlockAdJson(String json) {
        unlockAdFilters = parseIds(json, unlockAdFilters);
    }

    public boolean needsRate(int filterId) {
        return rateFilters.contains(filterId);
    }

    public boolean needsAdUnlock(int filterId) {
        return unlockAdFilters.contains(filterId);
    }

    private static Set<Integer> parseIds(String json, Set<Integer> current) {
        try {
            JSONArray array = new JSONArray(json);
            Set<Integer> ids = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getInt(i));
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return current;
        }
    }
}
