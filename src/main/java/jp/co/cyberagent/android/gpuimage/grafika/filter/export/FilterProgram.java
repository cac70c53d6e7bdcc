package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

/**
 * Base filter program. Its GL stages (init, output size, draw, output texture, destroy)
 * are a plain stand-in here, since these machines have no GL: drawing hands the input texture on
 * unchanged. The pixel work of a program runs on the CPU in {@link #render(Bitmap)}, which the
 * subclasses override; this base leaves the pixels as they are.
 */
public class FilterProgram {
    protected float intensity = 1.0f;
    protected float time;
    protected boolean output;
    protected int outputWidth, outputHeight;
    private int texture = -1;

    public FilterProgram() {
    }

    /** Intensity (level) of the effect, 0..1. */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** Marks the program as the last stage, drawing to the output. */
    public void setOutput(boolean output) {
        this.output = output;
    }

    /** Time value of animated programs. */
    public void setTime(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }

    public void init() {
    }

    public void destroy() {
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textureCoords) {
        texture = textureId;
    }

    public int getOutputTexture() {
        return texture;
    }

    /** Returns a new bitmap of the same size with this program applied. */
    public Bitmap render(Bitmap src) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }

    protected static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
