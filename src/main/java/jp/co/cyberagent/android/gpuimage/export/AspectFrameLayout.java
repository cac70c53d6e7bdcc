/*
 * A plain FrameLayout that holds the video view.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame holding the video view.
 */
public class AspectFrameLayout extends FrameLayout {

    /**
     * Inflation constructor; layout behaviour is FrameLayout's, unchanged.
     */
    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
