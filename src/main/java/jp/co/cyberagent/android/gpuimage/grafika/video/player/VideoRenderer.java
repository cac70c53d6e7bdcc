/*
 * Draws the current video frame; the decoder always passes texture id 0.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

public interface VideoRenderer {
    int renderFrame(int textureId);

    void release();
}
