package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BeautyFilters;

/**
 * Stand-in for the library's camera view with skin softening: the softening is GL work, which these
 * machines lack, so its settings are taken and nothing is drawn (see CameraGLSurfaceView).
 */
public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterType(BeautyFilters.Type type) {
    }

    public void setSoftenLevel(float level) {
    }
}
