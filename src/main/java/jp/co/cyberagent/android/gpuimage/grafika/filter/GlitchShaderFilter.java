package jp.co.cyberagent.android.gpuimage.grafika.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Glitch program from fragment shader source text. Running the shader is GL rendering, which
 * these machines lack: this is a plain stand-in that keeps its parameters and leaves the pixels
 * as they are (see README).
 */
public class GlitchShaderFilter extends FilterProgram {
    private final String fragmentShader;
    private float speed = 1.0f;

    public GlitchShaderFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
