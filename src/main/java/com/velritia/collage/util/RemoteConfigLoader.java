package com.velritia.collage.util;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import io.reactivex.functions.Function;

/**
 * Fetches a Remote Config value by key and hands it to a callback on the main thread; a failed
 * fetch, or a key with no value, gives success = false, so the caller keeps its bundled asset.
 * Also hands out Firebase Storage. fetch, loadConfig, load and addConfigListener are the names
 * other callers use for fetchConfig.
 */
public class RemoteConfigLoader {
    private static final RemoteConfigLoader INSTANCE = new RemoteConfigLoader();

    public static RemoteConfigLoader getInstance() {
        return INSTANCE;
    }

    /** The payload is one string, read under four names. */
    public static class ConfigResult {
        public boolean success;
        public String value;
        public String content;
        public String json;
        public String data;
    }

    public void fetchConfig(final String key, final Function<ConfigResult, Boolean> callback) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate().addOnCompleteListener(task -> {
            ConfigResult result = new ConfigResult();
            if (task.isSuccessful()) {
                result.value = result.content = result.json = result.data = config.getString(key);
                result.success = !TextUtils.isEmpty(result.value);
            }
            try {
                callback.apply(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void fetch(String key, Function<ConfigResult, Boolean> callback) {
        fetchConfig(key, callback);
    }

    public void loadConfig(String key, Function<ConfigResult, Boolean> callback) {
        fetchConfig(key, callback);
    }

    public void load(String key, Function<ConfigResult, Boolean> callback) {
        fetchConfig(key, callback);
    }

    public void addConfigListener(String key, Function<ConfigResult, Boolean> callback) {
        fetchConfig(key, callback);
    }

    public FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }
}
