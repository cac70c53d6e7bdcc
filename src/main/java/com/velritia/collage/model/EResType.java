package com.velritia.collage.model;

/**
 * Where a resource lives: bundled in the assets, downloaded into the app's files, or read from a
 * URL.
 */
public enum EResType {
    ASSET,
    NETWORK,
    ONLINE
}
