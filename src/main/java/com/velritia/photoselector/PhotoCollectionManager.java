package com.velritia.photoselector;

import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.uicomp.PhotoAlbumItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The scanned gallery: every photo, then one collection per folder, each in the order the scanner
 * adds them (newest first). The scanner writes from a worker thread and the screens read on the
 * main thread, so every access holds the lock, and clear() starts new collections rather than
 * emptying the ones a screen may show.
 */
public class PhotoCollectionManager {
    public static final String ALL_PHOTOS = "All Photos";
    private static final PhotoCollectionManager instance = new PhotoCollectionManager();

    private List<PhotoItem> items = new ArrayList<>();
    private MediaCollection all;
    private LinkedHashMap<String, MediaCollection> buckets;

    private PhotoCollectionManager() {
        clear();
    }

    public static PhotoCollectionManager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        items = new ArrayList<>();
        all = new MediaCollection(ALL_PHOTOS);
        buckets = new LinkedHashMap<>();
    }

    public synchronized List<PhotoItem> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized void addItem(PhotoItem item) {
        items.add(item);
        PhotoAlbumItem albumItem = new PhotoAlbumItem(item);
        all.addItem(albumItem);
        MediaCollection bucket = buckets.get(item.getBucketId());
        if (bucket == null) {
            bucket = new MediaCollection(item.getBucketName());
            buckets.put(item.getBucketId(), bucket);
        }
        bucket.addItem(albumItem);
    }

    /**
     * All photos first; empty when nothing was found.
     */
    public synchronized List<MediaCollection> getCollections() {
        List<MediaCollection> collections = new ArrayList<>();
        if (items.isEmpty()) return collections;
        collections.add(all);
        collections.addAll(buckets.values());
        return collections;
    }
}
