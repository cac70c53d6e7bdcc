/*
 * Playback commands that both the audio and video players implement.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

public interface PlayerControl {
    // primary controls
    void start();
    void pause();
    void stop();
    void seekTo(long position);
}
