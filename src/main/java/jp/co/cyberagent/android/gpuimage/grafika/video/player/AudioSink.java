/*
 * Receives decoded PCM frames after being configured with their format.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

public interface AudioSink {
    void configure(int sampleRate, int numberOfChannels);
    MediaFrame process(MediaFrame in);
    void release();
}
