/*
 * Declares what an entry of a media list provides: a date, a path, a title, a thumbnail at a
 * requested size and a content Uri.
 */
package com.velritia.photoselector.uicomp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Date;

/**
 * An entry of a media list.
 */
public abstract class BaseMediaItem {
    public abstract Date getDate();

    public abstract String getPath();

    public abstract String getTitle();

    public abstract Bitmap getThumbnail(Context context, int width, int height);

    public abstract Uri getUri(Context context);
}
