package jp.co.cyberagent.android.gpuimage.render.export;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.TextureCoordinates;

/**
 * Base renderer of the video views: the input texture, the input and surface sizes and the buffers
 * the subclasses draw with. Stand-in for the GL side: these machines have no GL, so no input texture
 * is made and nothing is drawn here (see README); it keeps the sizes and calls the size hooks.
 */
public abstract class BaseVideoRender implements GLSurfaceView.Renderer {
    /** Full-screen quad as a triangle strip. */
    protected static float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Input texture (the video frames); none without GL. */
    protected int inputTexture = -1;
    /** Input width and height. */
    protected int inputWidth, inputHeight;
    /** Surface width and height. */
    protected int surfaceWidth, surfaceHeight;
    protected FloatBuffer quadBuffer = FloatBuffer.wrap(QUAD);
    protected FloatBuffer textureCoordBuffer = FloatBuffer.wrap(TextureCoordinates.NO_ROTATION);
    /** Framebuffer and viewport of the screen. */
    protected int[] screenFramebuffer = new int[1];
    protected int[] screenViewport = new int[4];

    /** frameListener is told of each new input frame; null for none. */
    protected BaseVideoRender(SurfaceTexture.OnFrameAvailableListener frameListener) {
    }

    /** Playback speed and ratio of the input. */
    public void setSpeedAndRatio(float speed, float ratio) {
    }

    /** The input size changed. */
    public void onInputSizeChanged() {
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        onInputSizeChanged();
    }

    /** The surface size changed. */
    public void onSurfaceSizeChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
