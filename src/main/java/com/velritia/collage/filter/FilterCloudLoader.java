/*
 * Downloads a filter pack's data from cloud storage at its storagePath, parses it with
 * FilterParser, registers the parsed pack with FilterManager, and reports success or failure
 * through an optional callback. The loader is a lazily created singleton that uses a
 * double-checked lock. Results arrive asynchronously on the task's listeners.
 */
package com.velritia.collage.filter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velritia.collage.util.RemoteConfigLoader;

public class FilterCloudLoader {

    private static FilterCloudLoader instance;

    public static FilterCloudLoader getInstance() {
        if (instance == null) {
            synchronized (FilterCloudLoader.class) {
                if (instance == null) {
                    instance = new FilterCloudLoader();
                }
            }
        }
        return instance;
    }

    public void loadFilterFromCloud(final FilterPack filterPack, final FilterLoadCallback callback) {
        // The download is capped at 1024 * 1024 * 5 = 5,242,880 bytes; a larger object fails the
        // task and reaches the failure listener.
        RemoteConfigLoader.getInstance().getStorage().getReference().child(filterPack.storagePath).getBytes(1024 * 1024 * 5)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        try {
                            // A null parse result and any exception thrown while parsing or
                            // registering are both reported as failures carrying the original
                            // pack.
                            FilterPack filterPackNew = FilterParser.parse(bytes, filterPack);
                            if (filterPackNew != null) {
                                // The pack is added to the manager before the callback, so the
                                // callback already finds it registered.
                                FilterManager.getInstance().addGroup(filterPackNew);
                                if (callback != null) callback.onFilterLoaded(filterPackNew);
                            } else if (callback != null) {
                                callback.onFilterLoadFailed(filterPack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) callback.onFilterLoadFailed(filterPack);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed download reports the unparsed input pack; a null callback is allowed
                // and simply skipped.
                if (callback != null)
                    callback.onFilterLoadFailed(filterPack);
            }
        });


    }

    public interface FilterLoadCallback {
        void onFilterLoaded(FilterPack filterPack);

        void onFilterLoadFailed(FilterPack filterPack);
    }
}
