package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;

/**
 * Beauty programs of the camera. Skin softening is GL shader work, which these machines lack:
 * the program is a plain stand-in that leaves the pixels as they are.
 */
public class BeautyFilters {
    public enum Type {
        BEAUTYCAM_FILTER_SOFTEN
    }

    public static FilterProgram create(Context context, Type type) {
        return new FilterProgram();
    }
}
