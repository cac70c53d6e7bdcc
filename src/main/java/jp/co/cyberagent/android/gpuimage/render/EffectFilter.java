package jp.co.cyberagent.android.gpuimage.render;

import android.content.Context;

/**
 * An effect drawn over the input texture. GL work, a plain stand-in here (no GL on these machines):
 * drawing hands the input texture on.
 */
public class EffectFilter {
    protected float param;
    protected int color;
    protected int rotation;
    private int textureId = -1;

    public void init(Context context) {
    }

    public void setParam(float param) {
        this.param = param;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int width, int height) {
    }

    public void draw(int textureId, int rotate) {
        this.textureId = textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
    }
}
