/*
 * Holds the promoted-app target (store URL, name and icon URLs) and a rate-alert switch, starting
 * from built-in defaults. These are updated from two remote config keys. loadConfig starts both
 * loads. The promote callback replaces the fields and then calls the listener. The rate-alert
 * callback can only turn the switch off.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.velritia.collage.util.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Function;

public class PromoteConfig {
    private final static String KEY_PROMOTE = "app_ad_promote_glitch";
    private static PromoteConfig instance;

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static PromoteConfig getInstance() {
        if (instance == null) {
            synchronized (PromoteConfig.class) {
                if (instance == null) {
                    instance = new PromoteConfig();
                }
            }
        }

        return instance;
    }

    /**
     * Used until a remote load succeeds; getAppUrl falls back to this same literal if the value
     * later becomes empty.
     */
    public String appUrl = "market://details?id=com.velritia.collage.collagemaker&referrer=utm_source%3DfromGlitch";
    public ArrayList<String> appIcons = new ArrayList<>(Arrays.asList("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/promote%2Fad_collage2_collage_1.png?alt=media",
            "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/promote%2Fad_collage2_collage_2.png?alt=media"));
    public String appName = "Neon";
    public boolean rateAlertEnabled = true;
    /**
     * loadConfig reads this when it starts, so setOnLoadedListener must be called first for the
     * listener to be notified.
     */
    private PromoteListener onLoadedListener;

    public PromoteConfig() {
    }

    private void parsePromoteConfig(String jsoString, PromoteListener listener) {
        try {
            JSONObject object = new JSONObject(jsoString);
            // getString throws when a key is absent. A config missing appUrl changes nothing, but
            // one missing only appName has already replaced appUrl and skips the icons and the
            // listener.
            appUrl = object.getString("appUrl");
            appName = object.getString("appName");

            JSONArray icons = object.getJSONArray("appIcons");
            if (icons != null) {
                // Icons are rebuilt from scratch and empty entries are dropped, so an empty array
                // leaves no icons and getAppIcon then returns "".
                appIcons = new ArrayList<>();
                for (int i = 0; i < icons.length(); ++i) {
                    String icon = icons.getString(i);
                    if (!TextUtils.isEmpty(icon)) {
                        appIcons.add(icon);
                    }
                }
            }

            // Reached only after every field parsed, so the listener is never told about a partial
            // update.
            if (listener != null) {
                listener.onLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseRateAlertConfig(String jsonStr) {
        // Only content exactly equal to "0" disables the alert; nothing here sets it back to true
        // within the process.
        if ("0".equalsIgnoreCase(jsonStr)) {
            rateAlertEnabled = false;
        }
    }

    public String getAppIcon(int index) {
        if (appIcons == null || appIcons.size() == 0) return "";

        // Indices at or past the end fall back to the first icon: with two icons, index 5 returns
        // icon 0.
        if (index < appIcons.size()) {
            return appIcons.get(index);
        } else {
            return appIcons.get(0);
        }
    }

    public int getAppIconCount() {
        if (appIcons == null) return 0;
        return appIcons.size();
    }

    public String getAppUrl() {
        if (TextUtils.isEmpty(appUrl)) {
            return "market://details?id=com.velritia.collage.collagemaker&referrer=utm_source%3DfromGlitch";
        }

        return appUrl;
    }

    public void setOnLoadedListener(PromoteListener listener) {
        onLoadedListener = listener;
    }

    /**
     * Loads the promote target, for the listener set above, and the rate-alert switch.
     */
    public void loadConfig() {
        loadPromoteConfig(onLoadedListener);
        loadRateAlertConfig();
    }

    public void loadPromoteConfig(final PromoteListener listener) {
        RemoteConfigLoader.getInstance().load(KEY_PROMOTE, new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                        // A failed load is ignored, so the fields keep their previous values and
                        // the listener is not called.
                        if (result.success) {
                            parsePromoteConfig(result.content, listener);
                        }

                        return null;
                    }
                }
        );
    }

    public void loadRateAlertConfig() {
        RemoteConfigLoader.getInstance().load("rate_alert_config_glitch", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
                    @Override
                    public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                        if (result.success) {
                            // Runs independently of the promote load, so either result may arrive
                            // first.
                            parseRateAlertConfig(result.content);
                        }

                        return null;
                    }
                }
        );
    }


    public interface PromoteListener {
        void onLoaded();
    }
}
