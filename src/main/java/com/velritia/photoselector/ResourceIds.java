/*
 * Copies the app's generated R values into nested classes grouped by resource kind. The selector
 * code refers to layouts, view ids, strings, styleables, dimensions and drawables through
 * ResourceIds, not through the app's R.
 */
package com.velritia.photoselector;

import com.velritia.vhs.glitch.R;

/**
 * The resources of the photo selector module, by the names its views use.
 */
public class ResourceIds {
    public static class Layout {
        public static final int encrypt_item_view = R.layout.encrypt_item_view;
        public static final int photo_select_item = R.layout.photo_select_item;
        public static final int photo_grid_fragment = R.layout.photo_grid_fragment;
    }

    public static class ViewId {
        public static final int thumbnail = R.id.thumbnail;
        public static final int title = R.id.title;
        public static final int count = R.id.count;
        public static final int overlay = R.id.overlay;
        public static final int photo_image = R.id.photo_image;
        public static final int delete_button = R.id.delete_button;
        public static final int grid_view = R.id.grid_view;
    }

    /**
     * Inside ResourceIds the simple name String means this nested class, not java.lang.String, so
     * code here must write the full name to use the Java type.
     */
    public static class String {
        public static final int item_count_format = R.string.item_count_format;
    }

    public static class Styleable {
        /**
         * Use the array and the index together: obtainStyledAttributes takes the array, and the
         * index picks maxFontSize from the result.
         */
        public static final int[] MainFontFitTextView = R.styleable.MainFontFitTextView;
        public static final int MainFontFitTextView_maxFontSize = R.styleable.MainFontFitTextView_maxFontSize;
    }

    public static class Dimen {
        public static final int thumbnail_size = R.dimen.thumbnail_size;
        public static final int thumbnail_spacing = R.dimen.thumbnail_spacing;
    }

    /**
     * Inside ResourceIds this name likewise hides the platform Drawable class.
     */
    public static class Drawable {
        public static final int loading_placeholder = R.drawable.loading_placeholder;
        public static final int photo_checked = R.drawable.photo_checked;
    }
}
