/*
 * On each level change or touch, recomputes every pixel as the original, a one-time blurred copy,
 * or a blend of both, chosen by its distance from the focus point.
 */
package com.velritia.collage.ui.focus;

import com.velritia.collage.ui.smudge.BlurUtil;
import com.velritia.collage.ui.tusdk.edit.EditToolFragment;
import com.velritia.vhs.glitch.R;

/**
 * Focus blur: the picture is blurred but for a round focus area, which a touch moves and the
 * level sizes; the edge of the area fades from sharp to blurred.
 */
public class FocusFragment extends EditToolFragment {

    private int[] blurred;
    private float focusX;
    private float focusY;
    private float radius;

    public static FocusFragment newInstance() {
        return new FocusFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_filter_set_aperture;
    }

    @Override
    protected void initTool() {
        // Blur radius is a fortieth of the shorter side, at least 2, e.g. 15 for 800 × 600; a copy
        // is passed so source stays unblurred.
        blurred = BlurUtil.blur(source.clone(), width, height, Math.max(2, Math.min(width, height) / 40));
        focusX = width / 2f;
        focusY = height / 2f;
        showLevel(100, 30);
    }

    @Override
    protected void onLevelChanged(int progress) {
        // e.g. level 30 on a 600 px short side gives 180.
        radius = Math.max(1, Math.min(width, height) * progress / 100f);
        render();
    }

    @Override
    public void onImageTouch(int action, float x, float y) {
        focusX = x;
        focusY = y;
        render();
    }

    private void render() {
        float feather = radius / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // t is 0 at the focus edge and 1 half a radius further; with radius 180, a pixel
                // 225 away gets 0.5.
                float t = ((float) Math.hypot(x - focusX, y - focusY) - radius) / feather;
                pixels[i] = t <= 0 ? source[i] : t >= 1 ? blurred[i] : mix(source[i], blurred[i], t);
            }
        }
        showPixels();
    }
}
