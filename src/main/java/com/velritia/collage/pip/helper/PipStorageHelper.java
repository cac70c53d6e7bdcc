/*
 * Gives one shared DiskCache, named "PipStorageHelper", for picture-in-picture resources.
 */
package com.velritia.collage.pip.helper;

import com.velritia.collage.App;
import com.velritia.collage.util.cache.DiskCache;

/**
 * Holds the cache folder that downloaded picture-in-picture resources are unpacked into.
 */
public class PipStorageHelper {
    private static PipStorageHelper instance;

    private final DiskCache cache = new DiskCache(App.getAppContext(), "PipStorageHelper");

    /**
     * Created lazily and synchronized, so all callers share one cache; App.getAppContext() must be
     * ready at the first call.
     */
    public static synchronized PipStorageHelper getInstance() {
        if (instance == null) {
            instance = new PipStorageHelper();
        }
        return instance;
    }

    public DiskCache getCache() {
        return cache;
    }
}
