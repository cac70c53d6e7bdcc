package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import java.nio.FloatBuffer;

/**
 * Filter base under its plain names: prepare() runs onInit and onStart once and sets ready. Its GL
 * stages are a plain stand-in here (no GL on these machines): drawing hands the input texture on.
 */
public class BaseFilter {
    protected boolean ready;
    private int textureId = -1;

    public BaseFilter(String vertexShader, String fragmentShader) {
    }

    public void prepare() {
        if (!ready) {
            onInit();
            onStart();
            ready = true;
        }
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onDraw(int textureId, FloatBuffer vertices, FloatBuffer textureCoords) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void onDestroy() {
        ready = false;
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public void onSizeChanged(int width, int height) {
    }
}
