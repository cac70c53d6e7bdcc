/*
 * Answers, possibly after blocking, whether playback may pass a timestamp.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

public interface PresentationGate {
    boolean canProceed(long presentationTimeUs);
}
