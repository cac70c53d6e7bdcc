package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Crops the input ratio to the surface ratio when drawing. GL work, a plain stand-in here.
 */
public class RatioCropFilter extends FilterProgram {
    private float inputRatio = 1.0f;
    private float surfaceRatio = 1.0f;

    public void setInputRatio(float inputRatio) {
        this.inputRatio = inputRatio;
    }

    public void setSurfaceRatio(float surfaceRatio) {
        this.surfaceRatio = surfaceRatio;
    }
}
