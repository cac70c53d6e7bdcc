package jp.co.cyberagent.android.gpuimage.grafika.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * RGB channel offset glitch. The mode (1..6) says which channels move forward (+1) or back (-1);
 * the offset is a fraction of the width (orient 1) or of the height (any other orient).
 */
public class RgbOffsetFilter extends FilterProgram {
    private static final int[][] SHIFTS = {{0, 0, 0}, {1, 0, -1}, {-1, 1, 0}, {0, -1, 1}, {1, -1, 0}, {0, 1, -1}, {-1, 0, 1}};
    private float offset;
    private int mode;
    private int orient = 1;

    public RgbOffsetFilter() {
    }

    public RgbOffsetFilter(int mode, int orient, float offset) {
        this.mode = mode;
        this.orient = orient;
        this.offset = offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOrient(int orient) {
        this.orient = orient;
    }

    @Override
    public Bitmap render(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        boolean horizontal = orient == 1;
        int d = Math.round(offset * (horizontal ? w : h));
        if (mode < 1 || mode >= SHIFTS.length || d == 0) {
            return super.render(src);
        }
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int[] s = SHIFTS[mode];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = Color.argb(Color.alpha(px[y * w + x]),
                        Color.red(at(px, w, h, x, y, s[0] * d, horizontal)),
                        Color.green(at(px, w, h, x, y, s[1] * d, horizontal)),
                        Color.blue(at(px, w, h, x, y, s[2] * d, horizontal)));
            }
        }
        return toBitmap(out, w, h);
    }

    /** The pixel that moves to (x, y) when its channel is shifted by d, clamped at the edges. */
    private static int at(int[] px, int w, int h, int x, int y, int d, boolean horizontal) {
        if (horizontal) {
            x = Math.max(0, Math.min(w - 1, x - d));
        } else {
            y = Math.max(0, Math.min(h - 1, y - d));
        }
        return px[y * w + x];
    }
}
