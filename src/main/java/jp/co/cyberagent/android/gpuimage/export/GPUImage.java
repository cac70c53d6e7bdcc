package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.g_2;

/**
 * Applies a filter program to a bitmap off screen. Without GL here, the program's CPU path does the
 * pixel work (see g_2.render).
 */
public class GPUImage {
    private g_2 filter;

    public GPUImage(Context context) {
    }

    /** Sets the program used by n. */
    public void z(g_2 filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap with the program applied, or the bitmap itself when no program is set. */
    public Bitmap n(Bitmap bitmap) {
        return filter == null ? bitmap : filter.render(bitmap);
    }
}
