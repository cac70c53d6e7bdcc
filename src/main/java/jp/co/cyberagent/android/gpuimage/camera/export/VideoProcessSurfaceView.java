package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.google.android.exoplayer2.SimpleExoPlayer;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource;
import jp.co.cyberagent.android.gpuimage.render.VideoProcessRender;

/**
 * Shows the player's video through VideoProcessRender's filter chain. These machines have no GL:
 * the view's GL thread never gets a surface, so the renderer never draws and the player gets no
 * video surface (see README).
 */
public class VideoProcessSurfaceView extends GLSurfaceView {
    private final VideoProcessRender render;
    private SimpleExoPlayer player;

    public VideoProcessSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render = new VideoProcessRender(context);
        setEGLContextClientVersion(2);
        setRenderer(render);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setExoPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /** Size of the video picture. */
    public void setVideoSize(final int width, final int height) {
        queueEvent(() -> render.setInputSize(width, height));
    }

    /** Filter applied on the next frame; the program is built on the GL thread. */
    public void setFilterSource(FilterProgramSource source, String name) {
        render.setFilterSource(source, name);
        requestRender();
    }
}
