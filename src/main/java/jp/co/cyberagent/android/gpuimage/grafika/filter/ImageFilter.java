package jp.co.cyberagent.android.gpuimage.grafika.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BaseFilter;

/**
 * Draws an image over its input at an alpha. GL work, a plain stand-in here: the input passes
 * through.
 */
public class ImageFilter extends BaseFilter {
    private Bitmap source;
    private boolean useAlpha;
    private float alpha = 1f;

    public ImageFilter() {
        super(null, null);
    }

    public void init() {
        prepare();
    }

    public void setSource(Bitmap source, boolean recycleOld) {
        this.source = source;
    }

    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }

    public void setParam(float alpha) {
        this.alpha = alpha;
    }

    public void destroy() {
        onDestroy();
    }
}
