/*
 * Renders each frame through a chain of GL passes: an OesInputFilter draws inputTexture, a
 * RatioCropFilter crops its output, an optional filter program from a FilterProgramSource adds an
 * effect, and a passthrough shader draws the result into the framebuffer that was bound when the
 * frame began. onSurfaceCreated builds every GL object from the input size already held in
 * inputWidth and inputHeight. setFilterSource only records a requested filter name, and the next
 * onDrawFrame swaps the program in on the rendering thread. Surface and input sizes from the base
 * class drive output sizes, crop ratios and the screen viewport.
 */
package jp.co.cyberagent.android.gpuimage.render;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.grafika.filter.RatioCropFilter;

public class VideoProcessRender extends jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender {

    private static final String TAG = "VideoProcessRender";
    /**
     * Full-texture UVs from NO_ROTATION, shared by the first pass, the filter-program pass and the
     * screen pass; it is filled once here and never refilled.
     */
    private final FloatBuffer textureBuffer;
    private final FloatBuffer vertexBuffer;
    /**
     * Applied to the filter program on every frame before it draws, so a newly swapped-in program
     * gets it too.
     */
    private float intensity = 1.0f;
    /**
     * Passthrough program for the screen pass; null until onSurfaceCreated compiles it, so
     * drawTexture must not run before then.
     */
    private jp.co.cyberagent.android.gpuimage.grafika.ShaderProgram program;
    private Context context;
    private jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram filterProgram = null;
    private jp.co.cyberagent.android.gpuimage.grafika.filter.OesInputFilter baseFilter = null;
    private RatioCropFilter ratioFilter = null;
    /**
     * Name of the program currently built; each frame compares it case-insensitively with
     * pendingFilterName to decide whether to rebuild.
     */
    private String appliedFilterName = null;
    /**
     * Set by setFilterSource; while it is null or empty no rebuild is requested.
     */
    private String pendingFilterName = null;
    private jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource filterSource = null;

    public VideoProcessRender(Context context) {
        super(null);
        program = null;
        this.context = context;

        // Direct native-order buffers at 4 bytes per float, since GLES20 client-side attribute
        // pointers need them.
        vertexBuffer = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(QUAD).position(0);

        float[] textureCoords = jp.co.cyberagent.android.gpuimage.TextureCoordinates.NO_ROTATION;
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        textureBuffer.put(textureCoords).position(0);
    }

    private float getSurfaceRatio() {
        return surfaceHeight * 1.0f / surfaceWidth;
    }

    /**
     * Fits a rectangle of the given height/width ratio inside the surface, centres it and writes
     * x, y, width and height into screenViewport. Example: a 1000x1000 surface with ratio 2 takes
     * the else branch and gives w = 500, h = 1000, x = 250. With getSurfaceRatio as the argument
     * the two ratios match, so the result covers about the whole surface.
     */
    private void updateViewport(float surfaceRatio) {
        int mOutWidth = surfaceWidth;
        int mOutHeight = surfaceHeight;

        //调整到输入画面的大小
        int w;
        int h;
        if ((float) mOutHeight / mOutWidth > surfaceRatio) {
            h = (int) (mOutWidth * surfaceRatio);
            w = mOutWidth;
        } else {
            w = (int) (mOutHeight / surfaceRatio);
            h = mOutHeight;
        }

        //计算画面在View内居中显示
        int[] mViewPorts = this.screenViewport;
        mViewPorts[0] = (int) ((mOutWidth - w) / 2f);
        mViewPorts[1] = (int) ((mOutHeight - h) / 2f);
        mViewPorts[2] = w;
        mViewPorts[3] = h;
    }

    /**
     * Draws the texture into the framebuffer that was bound at the start of the frame.
     */
    private void drawTexture(final int tex_id, final java.nio.FloatBuffer gl_FormatBuffer,
                             final java.nio.FloatBuffer gl_TextureBuffer) {

        // Rebinds the framebuffer read into screenFramebuffer[0] at the start of onDrawFrame, so this draw targets
        // it whatever the filter passes left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, screenFramebuffer[0]);
        GLES20.glViewport(this.screenViewport[0], this.screenViewport[1], this.screenViewport[2], this.screenViewport[3]);
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        program.use();

        // Load the vertex position
        gl_FormatBuffer.position(0);
        // Positions are read as 2 floats per vertex, giving four vertices for the triangle strip
        // below.
        GLES20.glVertexAttribPointer(program.getAttribLocation("position"), 2, GLES20.GL_FLOAT, false, 0, gl_FormatBuffer);

        GLES20.glEnableVertexAttribArray(program.getAttribLocation("position"));

        // 32 bytes hold the 8 floats of four UV pairs. put copies the source's remaining floats
        // and advances its position, and more than 8 remaining would overflow. Because the copy is
        // direct, a heap buffer such as the one from getTextureCoordinates can be passed in.
        ByteBuffer texCoordinateByteBuffer = ByteBuffer.allocateDirect(32);
        texCoordinateByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer textureCoordinateBuffer = texCoordinateByteBuffer.asFloatBuffer();
        textureCoordinateBuffer.put(gl_TextureBuffer);
        textureCoordinateBuffer.position(0);

        // Load the texture coordinates
        GLES20.glVertexAttribPointer(program.getAttribLocation("inputTextureCoordinate"), 2, GLES20.GL_FLOAT, false, 0, textureCoordinateBuffer);
        GLES20.glEnableVertexAttribArray(program.getAttribLocation("inputTextureCoordinate"));

        // Bind the texture to unit 0
        if (tex_id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex_id);
            GLES20.glUniform1i(program.getUniformLocation("inputImageTexture"), 0);
        }

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes are disabled and the texture unbound, so the next frame's filter passes do
        // not inherit this pass's state.
        GLES20.glDisableVertexAttribArray(program.getAttribLocation("position"));
        GLES20.glDisableVertexAttribArray(program.getAttribLocation("inputTextureCoordinate"));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void setSpeedAndRatio(float speed, float ratio) {

    }

    @Override
    public void onInputSizeChanged() {

        // All three stages are null until onSurfaceCreated; early calls therefore only leave the
        // size in inputWidth and inputHeight, which onSurfaceCreated later reads.
        if (filterProgram != null) {
            filterProgram.setOutputSize(inputWidth, inputHeight);
        }
        if (ratioFilter != null) {
            ratioFilter.setOutputSize(inputWidth, inputHeight);
        }
        if (baseFilter != null) {
            baseFilter.setOutputSize(inputWidth, inputHeight);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // Also guards getSurfaceRatio against dividing by a zero surfaceWidth.
        if (surfaceHeight <= 0 || surfaceWidth <= 0) {
            return;
        }

        // Saves the current framebuffer and viewport. updateViewport later overwrites the viewport
        // values in screenViewport.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, screenFramebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, screenViewport, 0);

        // The first pass draws inputTexture with the plain UVs, and ratioFilter then reads its
        // output. This relies on both filters being created together in onSurfaceCreated.
        if (baseFilter != null) {
            baseFilter.draw(inputTexture, quadBuffer, textureBuffer);
        }

        if (ratioFilter != null) {
            ratioFilter.draw(baseFilter.getOutputTexture(), quadBuffer, textureCoordBuffer);
        }


        // The swap happens here, on the rendering thread with a current context, and not in
        // setFilterSource. Only names are compared, so a new source given under the same name
        // (ignoring case) keeps the old program.
        if (filterSource != null && !TextUtils.isEmpty(pendingFilterName)) {
            if (!pendingFilterName.equalsIgnoreCase(appliedFilterName)) {
                if (filterProgram != null) {
                    filterProgram.destroy();
                    filterProgram = null;
                }
                // The program gets the surface height/width ratio when it is created; a later
                // surface resize does not rebuild it.
                filterProgram = filterSource.getFilterProgram(getSurfaceRatio());
                filterProgram.init();
                filterProgram.setOutput(true);
                filterProgram.setOutputSize(inputWidth, inputHeight);
                appliedFilterName = pendingFilterName;
            }
        }

        jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram finalFilter = ratioFilter;

        if (filterProgram != null) {

            // The group index is read from filterSource on every frame, so a new index takes
            // effect on the next draw without a rebuild.
            if (filterProgram instanceof jp.co.cyberagent.android.gpuimage.FilterGroup) { //需要在draw前设置
                ((jp.co.cyberagent.android.gpuimage.FilterGroup) filterProgram).setFilterIndex(filterSource.getFilterIndex());
            }

            //设置业务层过滤器的强度
            filterProgram.setIntensity(intensity);
            //当前过滤器以ratioFilter的输出纹理作为输入进行绘制
            filterProgram.draw(finalFilter.getOutputTexture(), quadBuffer, textureBuffer);

            finalFilter = filterProgram;
        }

        // With no filter chain, the raw texture inputTexture is drawn directly.
        int destTextureId = finalFilter != null ? finalFilter.getOutputTexture() : inputTexture;

        //窗口设置到屏幕显示的比例
        updateViewport(getSurfaceRatio());

        //拿到最终的画面,绘制上屏显示
        drawTexture(destTextureId, quadBuffer, textureBuffer);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Rebuilds the GL objects for a new context in this order: filter program, ratio filter,
        // first-pass filter, then the screen program. The input size must already be known,
        // because it sets the output sizes and the ratio filter's input ratio; for example, 1080 /
        // 1920 gives 0.5625.
        super.onSurfaceCreated(gl, config);

        // A default program is used until a source has been applied, so the calls below have an
        // object to act on; a source set before this still swaps in on the next frame.
        if (filterProgram == null && TextUtils.isEmpty(appliedFilterName)) {
            filterProgram = new jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram();
        }

        // A program that was applied earlier is requested from the source again so that it lives
        // in the current context. appliedFilterName is kept, so onDrawFrame does not build it a
        // second time.
        if (filterSource != null && !TextUtils.isEmpty(appliedFilterName)) {
            if (filterProgram != null) {
                filterProgram.destroy();
                filterProgram = null;
            }
            filterProgram = filterSource.getFilterProgram(getSurfaceRatio());
        }

        // Repeats the setup from onDrawFrame's swap, here for whichever program is kept or created
        // for this surface.
        filterProgram.init();
        filterProgram.setOutput(true);
        if (filterProgram instanceof jp.co.cyberagent.android.gpuimage.FilterGroup) { //需要在draw前设置
            ((jp.co.cyberagent.android.gpuimage.FilterGroup) filterProgram).setFilterIndex(filterSource.getFilterIndex());
        }
        filterProgram.setIntensity(intensity);
        filterProgram.setOutputSize(inputWidth, inputHeight);

        // Rebuilt on each surface creation, since GL objects from a previous context cannot be
        // reused. Its ratio is refreshed in onSurfaceSizeChanged.
        ratioFilter = null;
        baseFilter = null;
        if (ratioFilter == null) {
            ratioFilter = new RatioCropFilter();
            ratioFilter.init();
            ratioFilter.setOutput(true);
            ratioFilter.setInputRatio(inputHeight * 1.0f / inputWidth);
            ratioFilter.setOutputSize(inputWidth, inputHeight);
            Log.d(TAG, "input w = " + inputWidth + " input h = " + inputHeight + " surfaceW = " + surfaceWidth + " surfaceH = " + surfaceHeight);
        }

        if (baseFilter == null) {
            baseFilter = new jp.co.cyberagent.android.gpuimage.grafika.filter.OesInputFilter();
            baseFilter.init();
            baseFilter.setOutputSize(inputWidth, inputHeight);
        }
        // Passthrough shaders: each position goes straight to clip space, and each fragment
        // samples inputImageTexture at its UV. drawTexture looks up these same attribute and
        // uniform names.
        String vertexShader = "attribute highp vec4 position;\n" +
                "attribute highp vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
        String fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
        program = new jp.co.cyberagent.android.gpuimage.grafika.ShaderProgram(vertexShader, fragmentShader);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        super.onSurfaceSizeChanged(width, height);

        // Zero or negative sizes are skipped, so ratioFilter keeps its last surface ratio.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Null before the first onSurfaceCreated; a size reported then is not passed to the ratio
        // filter.
        if (ratioFilter != null) {
            ratioFilter.setSurfaceRatio(height * 1.0f / width);//surface宽高
        }
        Log.d(TAG, "input w = " + inputWidth + " input h = " + inputHeight + " surfaceW = " + width + " surfaceH = " + height);
    }

    /**
     * 制定纹理的正确UV值.
     */
    public FloatBuffer getTextureCoordinates() {
        // Returns null until the surface has a size, so callers must check the result before using
        // it.
        if (surfaceHeight == 0 || surfaceWidth == 0) {
            return null;
        }

        float uvRatio = getSurfaceRatio();
        float[] texCords = jp.co.cyberagent.android.gpuimage.TextureCoordinates.NO_ROTATION;
        //纹理的方向
        float[] newCoords;
        // Crops the UVs symmetrically to match the ratio. For inputWidth = 1920, inputHeight = 1080 and ratio 16/9,
        // realW = 607 and each side moves in by (1920 - 607) / 3840 ≈ 0.342.
        if (inputHeight / (float) inputWidth < uvRatio) {  //输入画面尺寸与显示比例的适配
            int maxW = inputWidth;
            int realW = (int) (inputHeight / uvRatio);
            float intervalUv = (float) (maxW - realW) / (maxW * 2);
            newCoords = new float[]{
                    texCords[0] + intervalUv, texCords[1],
                    texCords[2] - intervalUv, texCords[3],
                    texCords[4] + intervalUv, texCords[5],
                    texCords[6] - intervalUv, texCords[7]
            };
        } else {
            // Otherwise the V values are cropped instead. For inputWidth = 1080, inputHeight =
            // 1920 and ratio 9/16, realH = 607, and each edge moves in by (1920 - 607) / 3840 ≈
            // 0.342.
            int maxH = inputHeight;
            int realH = (int) (inputWidth * uvRatio);
            float intervalUv = (float) (maxH - realH) / (maxH * 2);

            newCoords = new float[]{
                    texCords[0], texCords[1] + intervalUv,
                    texCords[2], texCords[3] + intervalUv,
                    texCords[4], texCords[5] - intervalUv,
                    texCords[6], texCords[7] - intervalUv
            };
        }
        // wrap gives a heap buffer, not a direct one, so it cannot go to glVertexAttribPointer as
        // it is; drawTexture's copy handles that.
        FloatBuffer result = FloatBuffer.wrap(newCoords);
        result.position(0);
        return result;
    }

    /**
     * 设置业务层的过滤器
     */
    public void setFilterSource(jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource filterSource, String name) {
        // Only records the request. The program is built on the next onDrawFrame that sees a
        // non-empty name differing from the applied one.
        pendingFilterName = name;
        this.filterSource = filterSource;
    }
}
