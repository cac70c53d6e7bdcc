/*
 * Callbacks from a decoder as it starts, produces each frame, and finishes.
 */
package jp.co.cyberagent.android.gpuimage.grafika.decoder;

public interface DecoderListener {
    void onStart(String timeStr);

    void onFrame(long presentationTimeUs, int reservedPlayback, boolean finished, int error);

    void onFinished(String timeStr);
}
