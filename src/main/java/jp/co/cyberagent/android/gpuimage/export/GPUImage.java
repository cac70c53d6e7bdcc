package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Applies a filter program to a bitmap off screen. Without GL here, the program's CPU path does the
 * pixel work (see FilterProgram.render).
 */
public class GPUImage {
    private FilterProgram filter;

    public GPUImage(Context context) {
    }

    /** Sets the program used by getBitmapWithFilterApplied. */
    public void setFilter(FilterProgram filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap with the program applied, or the bitmap itself when no program is set. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter == null ? bitmap : filter.render(bitmap);
    }
}
