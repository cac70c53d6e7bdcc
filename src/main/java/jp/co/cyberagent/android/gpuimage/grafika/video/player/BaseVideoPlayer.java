/*
 * Shared state for video players: extractor, format, renderer, paused flag and a pending seek
 * position in which -1 means none.
 */
package jp.co.cyberagent.android.gpuimage.grafika.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

public abstract class BaseVideoPlayer implements PlayerControl, PresentationGate {

    protected VideoRenderer videoRenderer;
    protected Surface surface;
    protected MediaExtractor extractor;
    protected MediaFormat format;
    protected boolean paused;
    protected long seekPositionUs = -1;

    public void setSource(MediaExtractor extractor, MediaFormat format, SurfaceTexture surfaceTexture) {
        this.extractor = extractor;
        this.format = format;
        // Wraps the SurfaceTexture in the Surface that decoded frames are rendered into.
        surface = new Surface(surfaceTexture);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setVideoRenderer(VideoRenderer renderer) {
        videoRenderer = renderer;
    }

    @Override
    public void seekTo(long position) {
        // Only records the target; the decode thread applies it.
        seekPositionUs = position;
    }
}
