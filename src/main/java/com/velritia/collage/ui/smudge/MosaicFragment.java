/*
 * Builds, once the picture is loaded, a copy of it cut into square blocks, each filled with its
 * block's average colour, and on every dab copies that copy's pixels into the edited picture
 * inside a circle of the brush radius. Both arrays share the picture's row-by-row layout, so one
 * index serves both.
 */
package com.velritia.collage.ui.smudge;

import com.velritia.vhs.glitch.R;

/**
 * Mosaic: where the finger goes the picture turns to squares, each the average colour of the
 * picture under it.
 */
public class MosaicFragment extends BrushFragment {

    /**
     * Same size and layout as source; filled once in initTool and only read by dab.
     */
    private int[] mosaic;

    public static MosaicFragment newInstance() {
        return new MosaicFragment();
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_filter_set_mosaic;
    }

    @Override
    protected void initTool() {
        super.initTool();
        // Block side is a fortieth of the shorter side, at least 4 px: a 1000 x 800 picture gets
        // 20 px blocks.
        int block = Math.max(4, Math.min(width, height) / 40);
        mosaic = new int[width * height];
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                // Blocks on the right and bottom edges are cut short where the picture ends, and
                // count uses their real size so their average stays right.
                int bottom = Math.min(top + block, height);
                int right = Math.min(left + block, width);
                long[] sum = new long[4];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        for (int c = 0; c < 4; c++) {
                            // Each 8-bit channel is summed apart in a long, c 0 being blue and c 3
                            // alpha.
                            sum[c] += (source[y * width + x] >>> (c * 8)) & 0xFF;
                        }
                    }
                }
                int count = (bottom - top) * (right - left);
                int color = 0;
                for (int c = 0; c < 4; c++) {
                    color |= (int) (sum[c] / count) << (c * 8);
                }
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        mosaic[y * width + x] = color;
                    }
                }
            }
        }
    }

    @Override
    protected void dab(int fromX, int fromY, int x, int y) {
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                // Only points inside the circle and inside the picture change; this brush does not
                // use the previous dab's point.
                if (dx * dx + dy * dy <= radius * radius && x + dx >= 0 && x + dx < width && y + dy >= 0 && y + dy < height) {
                    int i = (y + dy) * width + x + dx;
                    pixels[i] = mosaic[i];
                }
            }
        }
    }
}
