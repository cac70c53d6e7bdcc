package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;

/**
 * Beauty programs of the camera. Skin softening is GL shader work, which these machines lack:
 * the program is a plain stand-in that leaves the pixels as they are.
 */
public class e_2 {
    public enum b_2 {
        BEAUTYCAM_FILTER_SOFTEN
    }

    public static FilterProgram b(Context context, b_2 type) {
        return new FilterProgram();
    }
}
