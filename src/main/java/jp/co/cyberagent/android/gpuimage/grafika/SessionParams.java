package jp.co.cyberagent.android.gpuimage.grafika;

/**
 * Sizes shared by the parts of one recording session; dimensions[2] and [3] are the encoder's width
 * and height.
 */
public class SessionParams {
    private static final SessionParams INSTANCE = new SessionParams();

    public final int[] dimensions = new int[4];

    public static SessionParams getInstance() {
        return INSTANCE;
    }
}
