package com.velritia.collage.ui.tusdk.edit;

import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.smudge.BlurUtil;
import com.velritia.vhs.glitch.R;

/**
 * Beauty: smooths skin by mixing in a blur of the picture, by the level, where the two are close
 * in brightness; edges (eyes, hair, outlines) differ more and stay sharp.
 */
public class BeautyFragment extends EditToolFragment {

    /** A brightness difference from the blur at which a pixel counts as an edge and is kept. */
    private static final float EDGE = 40f;

    private int[] blurred;

    public static BeautyFragment newInstance(OnEditResultListener listener) {
        BeautyFragment fragment = new BeautyFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_edit_beauty;
    }

    @Override
    protected void initTool() {
        blurred = BlurUtil.blur(source.clone(), width, height, Math.max(2, Math.min(width, height) / 100));
        showLevel(100, 60);
    }

    @Override
    protected void onLevelChanged(int progress) {
        for (int i = 0; i < pixels.length; i++) {
            float edge = Math.abs(luma(source[i]) - luma(blurred[i])) / EDGE;
            pixels[i] = edge >= 1 ? source[i] : mix(source[i], blurred[i], progress / 100f * (1 - edge));
        }
        showPixels();
    }
}
