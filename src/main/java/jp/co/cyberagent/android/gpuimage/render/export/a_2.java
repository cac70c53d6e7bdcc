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
public abstract class a_2 implements GLSurfaceView.Renderer {
    /** Full-screen quad as a triangle strip. */
    protected static float[] B = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Input texture (the video frames); none without GL. */
    protected int b = -1;
    /** Input width and height. */
    protected int m, n;
    /** Surface width and height. */
    protected int o, p;
    protected FloatBuffer q = FloatBuffer.wrap(B);
    protected FloatBuffer r = FloatBuffer.wrap(TextureCoordinates.NO_ROTATION);
    /** Framebuffer and viewport of the screen. */
    protected int[] v = new int[1];
    protected int[] w = new int[4];

    /** frameListener is told of each new input frame; null for none. */
    protected a_2(SurfaceTexture.OnFrameAvailableListener frameListener) {
    }

    /** Playback speed and ratio of the input. */
    public void a(float speed, float ratio) {
    }

    /** The input size changed. */
    public void h() {
    }

    public void setInputSize(int width, int height) {
        m = width;
        n = height;
        h();
    }

    /** The surface size changed. */
    public void s(int width, int height) {
        o = width;
        p = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        s(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
