/*
 * Media item that carries only a date. getDate returns the date given to the constructor, while
 * the path, title, thumbnail and URI are all null, so it never yields a displayable image.
 */
package com.velritia.photoselector.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velritia.photoselector.uicomp.BaseMediaItem;

import java.util.Date;

public class DateItem extends BaseMediaItem {
    private Date date;

    public DateItem(Date date) {
        this.date = date;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Bitmap getThumbnail(Context context, int width, int height) {
        return null;
    }

    @Override
    public Uri getUri(Context context) {
        return null;
    }
}
