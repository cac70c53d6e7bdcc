package jp.co.cyberagent.android.gpuimage.render;

import android.graphics.Bitmap;

/**
 * What a RenderFilter draws: an effect of a type, colour and intensity, and an image overlaid at an
 * alpha.
 */
public class FilterConfig {
    public enum FilterType {BLEND_TYPE_SCREEN}

    public FilterType type;
    public int color;
    public float intensity;
    public Bitmap overlay;
    public float overlayAlpha;
}
