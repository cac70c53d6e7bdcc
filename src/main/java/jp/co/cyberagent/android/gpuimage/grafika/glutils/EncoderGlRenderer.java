package jp.co.cyberagent.android.gpuimage.grafika.glutils;

import android.opengl.EGLContext;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.grafika.decoder.MediaDecoder;

/**
 * Stand-in for the library's renderer into an encoder's input surface: these machines have no GL,
 * so a frame is drawn without pixels; each drawn frame, unless paused, is reported to the listener
 * as a real one would be.
 */
public class EncoderGlRenderer {

    public interface FrameAvailableListener {
        void onFrameAvailable();
    }

    /** Texture source of the camera frames. */
    public interface FrameSource {
    }

    public boolean paused;
    private final FrameAvailableListener listener;

    private EncoderGlRenderer(FrameAvailableListener listener) {
        this.listener = listener;
    }

    public static EncoderGlRenderer create(String name, int width, int height, boolean useCamera,
                                           FrameAvailableListener listener) {
        return new EncoderGlRenderer(listener);
    }

    public void setEglContext(EGLContext sharedContext, int textureId, Surface surface, int width, int height,
                              boolean recordable) {
    }

    public void drawCameraFrame(FrameSource source, CameraGLSurfaceView.FrameCallback callback, long pts,
                                int rotation) {
        drawFrame(null);
    }

    public void drawDecodedFrame(MediaDecoder decoder, int textureId, long pts) {
        drawFrame(null);
    }

    public void drawFrame(float[] texMatrix) {
        if (!paused && listener != null) listener.onFrameAvailable();
    }

    public void release() {
    }
}
