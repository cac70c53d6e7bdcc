/*
 * Fetches the banner list from the remote config key json_banner_new and parses it into
 * BannerModel objects. Only banners whose version code passes DensityUtils.isSupportedVersion are
 * kept on the shared instance. That same list is handed to the caller's callback. getBanners
 * returns the live list, which every parse clears and refills.
 */
package com.velritia.collage.helpr;

import com.velritia.collage.model.BannerModel;
import com.velritia.collage.model.BaseJson;
import com.velritia.collage.util.DensityUtils;
import com.velritia.collage.util.DebugLog;
import com.velritia.collage.util.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

public class BannerManager {
    private static BannerManager instance;
    private List<BannerModel> banners = new ArrayList<>();

    public BannerManager() {
    }

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    public List<BannerModel> getBanners() {
        return banners;
    }

    public void parseBanners(String jsonString) {
        try {
            DebugLog.logMessage("jsonString = " + jsonString);
            // Cleared before parsing, so a parse failure leaves an empty list rather than stale
            // banners.
            banners.clear();
            List<BannerModel> bannerModels = BaseJson.get().toList(jsonString, BannerModel.class);
            if (bannerModels != null) {
                for (int i = 0; i < bannerModels.size(); i++) {
                    BannerModel model = bannerModels.get(i);
                    // A banner whose version code is not supported is dropped, so the list can be
                    // shorter than the JSON array.
                    if (DensityUtils.isSupportedVersion(model.getVersionCode())) {
                        banners.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBanners(final Function<List<BannerModel>, Boolean> listener) {
        try {
            RemoteConfigLoader.getInstance().load("json_banner_new", new Function<RemoteConfigLoader.ConfigResult, Boolean>() {
                        @Override
                        public Boolean apply(RemoteConfigLoader.ConfigResult result) throws Exception {
                            if (result.success) {
                                // The callback runs only when the load succeeds; on failure the
                                // listener is never called and the list is left untouched.
                                BannerManager.getInstance().parseBanners(result.content);

                                try {
                                    if (listener != null) {
                                        // The listener receives the stored list itself, not a
                                        // copy, so later parses change what it holds.
                                        listener.apply(banners);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
