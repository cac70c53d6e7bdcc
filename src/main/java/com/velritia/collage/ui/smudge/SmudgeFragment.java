/*
 * Each dab copies a square patch around the previous dab's point and blends it into the circle
 * around the new point, so colours are carried along the stroke.
 */
package com.velritia.collage.ui.smudge;

import com.velritia.vhs.glitch.R;

/**
 * Smudge: the finger drags the colours under it along, as in wet paint; strongest in the middle of
 * the brush.
 */
public class SmudgeFragment extends BrushFragment {

    private static final float STRENGTH = 0.6f;

    public static SmudgeFragment newInstance() {
        return new SmudgeFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_edit_entry_smudge;
    }

    @Override
    protected void dab(int fromX, int fromY, int x, int y) {
        int size = 2 * radius + 1;
        // The patch is copied before any blending, so the blend reads colours from before this dab
        // even where the two squares overlap; outside the picture it repeats the border pixels.
        int[] patch = new int[size * size];
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                patch[(dy + radius) * size + dx + radius] = pixels[clamp(fromY + dy, 0, height - 1) * width + clamp(fromX + dx, 0, width - 1)];
            }
        }
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                double d = Math.hypot(dx, dy);
                if (d > radius || x + dx < 0 || x + dx >= width || y + dy < 0 || y + dy >= height) {
                    continue;
                }
                int i = (y + dy) * width + x + dx;
                // The patch's weight falls from 0.6 at the centre to 0 at the rim: half a radius
                // out, a pixel takes 0.3 of the patch.
                pixels[i] = mix(pixels[i], patch[(dy + radius) * size + dx + radius], STRENGTH * (float) (1 - d / radius));
            }
        }
    }
}
