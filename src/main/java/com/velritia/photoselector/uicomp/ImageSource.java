package com.velritia.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Something that can be drawn as a picture: a photo of the gallery.
 */
public interface ImageSource {
    String getId();

    Bitmap loadBitmap(Context context, int width, int height);

    Bitmap loadThumbnail(Context context, int width, int height);
}
