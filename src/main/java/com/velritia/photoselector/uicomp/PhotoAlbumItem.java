package com.velritia.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;

import com.velritia.photoselector.PhotoItem;
import com.velritia.photoselector.util.ImageFetcher;

/**
 * A photo as the pickers show it: the scanned PhotoItem and whether it is selected.
 */
public class PhotoAlbumItem implements ImageSource {
    private final PhotoItem photo;
    private boolean selected;

    public PhotoAlbumItem(PhotoItem photo) {
        this.photo = photo;
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The MediaStore content URI, which the editors hand to Uri.parse.
     */
    public String getUriString() {
        return photo.getContentUri().toString();
    }

    @Override
    public String getId() {
        return photo.getId();
    }

    @Override
    public Bitmap loadBitmap(Context context, int width, int height) {
        return ImageFetcher.decodeSampledBitmap(context, photo.getContentUri(), width, height);
    }

    @Override
    public Bitmap loadThumbnail(Context context, int width, int height) {
        return loadBitmap(context, width, height);
    }
}
