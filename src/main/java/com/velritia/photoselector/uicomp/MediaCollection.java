package com.velritia.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One album of the gallery: all photos, or the photos of one folder, in scan order (newest first).
 */
public class MediaCollection extends ObservableMediaGroup {
    private final String name;
    private final ArrayList<PhotoAlbumItem> items = new ArrayList<>();

    public MediaCollection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public ArrayList<PhotoAlbumItem> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public void addItem(PhotoAlbumItem item) {
        synchronized (items) {
            items.add(item);
        }
        notifyListeners(EVENT_ITEM_ADDED, item);
    }

    /**
     * The cover: the first (newest) photo.
     */
    public Bitmap loadBitmap(Context context, int width, int height) {
        return items.isEmpty() ? null : items.get(0).loadBitmap(context, width, height);
    }
}
