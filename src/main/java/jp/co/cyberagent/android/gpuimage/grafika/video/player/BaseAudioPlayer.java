/*
 * Shared state for audio players: source extractor and format, sink, sync gate, looping and paused
 * flags, and a pending seek position in which -1 means none.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public abstract class BaseAudioPlayer implements PlayerControl, PresentationGate {

    protected MediaExtractor extractor;
    protected AudioSink audioSink;
    protected PresentationGate syncGate;
    protected MediaFormat format;
    protected long seekPositionUs = -1;
    public boolean looping = false;
    protected boolean paused = true;

    public void setSource(MediaExtractor extractor, MediaFormat format) {
        this.extractor = extractor;
        this.format = format;
    }

    /**
     * Forwards the timestamp to the sync gate, which may block, and returns true whatever the gate
     * answers.
     */
    @Override
    public boolean canProceed(long presentationTimeUs) {
        if (syncGate!=null) {
            syncGate.canProceed(presentationTimeUs);
        }
        return true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setAudioSink(AudioSink sink) {
        audioSink = sink;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSyncGate(PresentationGate syncGate) {
        this.syncGate = syncGate;
    }

    @Override
    public void seekTo(long position) {
        // Only records the position; the subclass decode thread applies it.
        seekPositionUs = position;
    }
}
