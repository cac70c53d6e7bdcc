/*
 * Holds the app's ad switches and ad unit ids as public mutable fields on one lazily created
 * shared instance. The constructor fills them from the bundled adConfig.json asset. fetchConfig
 * then overlays the copy cached in preferences and asks RemoteConfigLoader for the remote value
 * under the same key. When that succeeds, it saves the value, parses it and notifies the
 * registered listeners. Each parse overrides only the keys present in its JSON, so later sources
 * layer onto earlier ones rather than resetting them.
 */
package com.velritia.collage.helpr;

import android.text.TextUtils;

import com.litetools.ad.model.AdConfigModel;
import com.velritia.collage.App;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.PreferenceUtils;
import com.velritia.collage.util.RemoteConfigLoader;
import com.velritia.collage.util.io.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

import io.reactivex.functions.Function;
import vip.VipUtils;

public class AdRemoteConfig {
    private static final String TAG = "AdRemoteConfigHelpr";
    private static final String KEY_AD_CONFIG = "glitch_ad_config";
    private static AdRemoteConfig instance;

    public String homeWallAdId = "YOUR_HOME_WALL_AD_UNIT_ID";
    public String bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
    public String saveWallAdId = "YOUR_SAVE_WALL_AD_UNIT_ID";
    public String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public String resultAdId = "YOUR_RESULT_AD_UNIT_ID";

    public boolean adShow = false;
    public boolean interstitialShow = true;
    public boolean homeInterstitialShow = true;
    public boolean fbInterstitialShow = true;
    public boolean interstitialPhotoSelect = true;      // 是否展示插屏广告

    public boolean bannerAnimate = false;       // banner广告是是否动画
    public AdConfigModel adConfigModel = null;
    /**
     * Listeners are held through weak references, so registering does not keep an observer alive;
     * cleared references stay in the list but are skipped when notifying.
     */
    private ArrayList<WeakReference<AdConfigListener>> listeners = new ArrayList<>();

    public AdRemoteConfig() {
        // 首先读取本地广告id配置，保底获取
        String localConfig = FileUtils.readAssetFile(App.getAppContext(), "adConfig.json");
        // If the asset read yields null or empty text, parseConfig returns early and the field
        // defaults above stay in force.
        parseConfig(localConfig);
    }

    /**
     * The first call runs the constructor, which parses the asset config, so every later caller
     * sees at least the bundled values.
     */
    public static AdRemoteConfig getInstance() {
        if (instance == null) {
            synchronized (AdRemoteConfig.class) {
                if (instance == null) {
                    instance = new AdRemoteConfig();
                }
            }
        }

        return instance;
    }

    private String loadLocalConfig() {
        // Reads the raw JSON that saveConfig stored after the last successful remote load, or
        // nothing before the first one.
        return PreferenceUtils.getString(App.getInstance().getApplicationContext(), TAG, KEY_AD_CONFIG);
    }

    /**
     * Runs from the remote-load callback, and only after saveConfig and parseConfig, so listeners
     * read fields that already hold the new values.
     */
    private void notifyListeners() {
        if (listeners != null) {
            for (WeakReference<AdConfigListener> listener : listeners) {
                if (listener.get() != null) {
                    listener.get().onConfigChanged();
                }
            }
        }
    }

    private void parseConfig(String json) {
        try {
            DebugLog.logMessage("receiveConfig jsonStr = " + json);

            if (TextUtils.isEmpty(json)) return;

            // Fields are assigned key by key, so a bad value partway through leaves a mixed state:
            // if ad_show parses but ad_banner_animate is not a boolean, adShow and
            // interstitialShow are updated while every later key keeps its old value.
            JSONObject object = new JSONObject(json);
            if (object.has("ad_show")) {
                adShow = object.getBoolean("ad_show");
            }

            if (object.has("ad_interstitial_show")) {
                interstitialShow = object.getBoolean("ad_interstitial_show");
            }
            if (object.has("ad_banner_animate")) {
                bannerAnimate = object.getBoolean("ad_banner_animate");
            }

            if (object.has("home_wall_admob_id")) {
                String wall = object.getString("home_wall_admob_id");
                // An empty id string is ignored, so a blank value can never erase a usable id; the
                // boolean keys have no such guard.
                if (!TextUtils.isEmpty(wall)) {
                    homeWallAdId = wall;
                }
            }

            if (object.has("banner_admob_id")) {
                String banner = object.getString("banner_admob_id");
                if (!TextUtils.isEmpty(banner)) {
                    bannerAdId = banner;
                }
            }

            if (object.has("save_wall_admob_id")) {
                String saveWall = object.getString("save_wall_admob_id");
                if (!TextUtils.isEmpty(saveWall)) {
                    saveWallAdId = saveWall;
                }
            }

            if (object.has("ad_interstitial_admob_id")) {
                String interstitial = object.getString("ad_interstitial_admob_id");
                if (!TextUtils.isEmpty(interstitial)) {
                    interstitialAdId = interstitial;
                }
            }

            if (object.has("ad_home_interstitial_show")) {
                homeInterstitialShow = object.getBoolean("ad_home_interstitial_show");
            }

            if (object.has("ad_fb_interstitial_show")) {
                fbInterstitialShow = object.getBoolean("ad_fb_interstitial_show");
            }

            if (object.has("ad_interstitial_photo_select")) {
                interstitialPhotoSelect = object.getBoolean("ad_interstitial_photo_select");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveConfig(String content) {
        if (content != null) {
            PreferenceUtils.putString(TAG, KEY_AD_CONFIG, content);
        }
    }

    /**
     * No duplicate check: adding the same listener twice makes it receive onConfigChanged twice
     * per change.
     */
    public void addListener(AdConfigListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(new WeakReference<>(listener));
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Consults only adShow and VipUtils.isVip; interstitialShow and the per-placement flags are
     * not read here.
     */
    public boolean shouldShowInterstitial() {
        return adShow && !VipUtils.isVip(App.getAppContext());
    }

    public void removeListener(AdConfigListener listener) {
        if (listeners != null) {
            for (WeakReference<AdConfigListener> lis : listeners) {
                // Matches by identity and removes only the first match; returning right after
                // remove keeps the loop from continuing over a list it has just modified.
                if (lis.get() == listener) {
                    listeners.remove(lis);
                    return;
                }
            }
        }
    }

    /**
     * The cached copy is parsed synchronously before the remote request starts, so fields reflect
     * the last saved remote config even if this load fails.
     */
    public void fetchConfig() {
        // 尝试一下本地的广告配置
        String localConfig = loadLocalConfig();
        if (!TextUtils.isEmpty(localConfig)) {
            DebugLog.logMessage("get local ad config");
            parseConfig(localConfig);
        }

        RemoteConfigLoader.getInstance().load(KEY_AD_CONFIG, new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
            @Override
            public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                if (result.success) {
                    // The raw content is stored before parsing, so the next fetchConfig replays
                    // exactly this text first.
                    saveConfig(result.content);
                    parseConfig(result.content);
                    notifyListeners();
                }

                return null;
            }
        });
    }


    public interface AdConfigListener {
        void onConfigChanged();
    }
}
