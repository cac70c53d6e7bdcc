package jp.co.cyberagent.android.gpuimage;

/**
 * Texture coordinates shared by the renderers.
 */
public class TextureCoordinates {
    /** Unrotated texture coordinates of the four corners of a triangle strip, as (u, v) pairs. */
    public static final float[] NO_ROTATION = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
}
