package jp.co.cyberagent.android.gpuimage.grafika;

/**
 * GL shader program. Stand-in: these machines have no GL, so nothing is compiled and no location
 * is found (see README).
 */
public class g_2 {

    public g_2(String vertexShader, String fragmentShader) {
    }

    /** Makes the program current. */
    public void e() {
    }

    /** Location of an attribute; -1, none. */
    public int b(String name) {
        return -1;
    }

    /** Location of a uniform; -1, none. */
    public int d(String name) {
        return -1;
    }
}
