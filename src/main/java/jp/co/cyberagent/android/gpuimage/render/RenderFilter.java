/*
 * Wraps an optional effect filter and an optional overlay image filter into one filter, both built
 * in onInit from the FilterConfig passed to the constructor. Each draw sends the input texture
 * through the overlay first, then gives the overlay's output, or the raw input if the overlay
 * produced none, to the effect. getTextureId exposes the last stage's output, and size changes and
 * destruction are forwarded to whichever stages exist.
 */
package jp.co.cyberagent.android.gpuimage.render;

import android.content.Context;


import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.grafika.filter.ImageFilter;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BaseFilter;

public class RenderFilter extends BaseFilter {
    private static final String TAG = "d";
    private Context context;

    /**
     * Null when no config was given or the factory has no filter for config.type.
     */
    private EffectFilter effect;
    private ImageFilter overlayFilter;
    private FilterConfig config;

    private int viewWidth;
    private int viewHeight;

    /**
     * Passed to the effect before every draw, so a change applies from the next frame.
     */
    private int rotation = 0;

    /**
     * Leaves config null, so onInit builds no stages and onDraw does nothing after prepare().
     */
    public RenderFilter() {
        super("attribute highp vec4 position;\nattribute highp vec4 inputTextureCoordinate;\n \nvarying highp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void onDraw(int mInputTextureId, FloatBuffer mVertexBuffer, FloatBuffer mTextureBuffer) {
        prepare();
        if (!ready) return;
        int inputTextureId = mInputTextureId;
        // The raw input goes to the effect with rotate 180; if the overlay yields a texture id
        // above 0, that output is used instead with rotate 0.
        int rotate = 180;
        if (overlayFilter != null) {
            overlayFilter.onDraw(mInputTextureId, mVertexBuffer, mTextureBuffer);
            if (overlayFilter.getTextureId() > 0) {
                inputTextureId = overlayFilter.getTextureId();
                rotate = 0;
            }
        }
        if (effect != null) {
            effect.setRotation(rotation);
            // Re-read every frame, so a later change to config.color reaches the effect.
            if (config != null)
                effect.setColor(config.color);
            effect.draw(inputTextureId, rotate);
            if (effect.getTextureId() > 0)
                inputTextureId = effect.getTextureId();
        }
    }

    @Override
    public int getTextureId() {
        // The effect's output takes priority over the overlay's; -1 means neither stage exists.
        if (effect != null)
            return effect.getTextureId();
        if (overlayFilter != null)
            return overlayFilter.getTextureId();
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (effect != null) {
            effect.release();
            // Clearing the references makes a repeated destroy skip both stages.
            effect = null;
        }
        if (overlayFilter != null) {
            overlayFilter.destroy();
            overlayFilter = null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        if (config != null) {
            // May be null for types the factory does not handle; the overlay is still built on its
            // own.
            effect = RenderFilterFactory.createFilter(config.type);
            if (effect != null) {
                effect.init(context);
                effect.setParam(config.intensity);
                effect.setColor(config.color);
            }
            if (config.overlay != null) {
                overlayFilter = new ImageFilter();
                overlayFilter.init();
                overlayFilter.setSource(config.overlay, false);
                overlayFilter.setUseAlpha(false);
                overlayFilter.setParam(config.overlayAlpha);
            }
        }
    }

    public RenderFilter(Context context, FilterConfig config) {
        super("attribute highp vec4 position;\nattribute highp vec4 inputTextureCoordinate;\n \nvarying highp vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        this.context = context;
        this.config = config;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Stages are resized only when the size actually changes; the first call with any nonzero
        // size passes because both fields start at 0.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            if (overlayFilter != null) {
                overlayFilter.onOutputSizeChanged(width, height);
            }
            if (effect != null) {
                effect.setSize(width, height);
            }
        }
    }
}
