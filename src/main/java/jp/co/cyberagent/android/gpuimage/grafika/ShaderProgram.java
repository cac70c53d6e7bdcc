package jp.co.cyberagent.android.gpuimage.grafika;

/**
 * GL shader program. Stand-in: these machines have no GL, so nothing is compiled and no location
 * is found (see README).
 */
public class ShaderProgram {

    public ShaderProgram(String vertexShader, String fragmentShader) {
    }

    /** Makes the program current. */
    public void use() {
    }

    /** Location of an attribute; -1, none. */
    public int getAttribLocation(String name) {
        return -1;
    }

    /** Location of a uniform; -1, none. */
    public int getUniformLocation(String name) {
        return -1;
    }
}
