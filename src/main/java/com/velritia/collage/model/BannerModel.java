package com.velritia.collage.model;

/**
 * One entry of the "json_banner_new" list, kept when DensityUtils.isSupportedVersion(versionCode).
 */
public class BannerModel {
    public int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
