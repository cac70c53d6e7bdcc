/*
 * Applies, on the CPU, an optional tone curve, an optional lookup image and an optional screen
 * blend to each pixel in that order, then mixes the result with the original pixel by the
 * intensity. Any stage whose input is unset is skipped. The output is a new bitmap.
 */
package jp.co.cyberagent.android.gpuimage.grafika.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.BlendMode;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

/**
 * Lookup, tone curve and blend program. The lookup image is 8x8 tiles: blue picks the tile, red
 * and green the cell inside it. The curves are four maps of 256 (composite, red, green, blue).
 * The result is mixed with the source by the intensity.
 */
public class LookupBlendFilter extends FilterProgram {
    private Bitmap lookup;
    private Bitmap blend;
    private BlendMode blendMode;
    private boolean blendUseAlpha;
    private float blendAlpha = 1.0f;
    private int[][] curves;

    public LookupBlendFilter() {
    }

    public LookupBlendFilter(Bitmap lookup) {
        this.lookup = lookup;
    }

    public void setBlendImage(Bitmap blend) {
        this.blend = blend;
    }

    public void setBlendMode(BlendMode mode) {
        blendMode = mode;
    }

    /** useAlpha weights the blend by the blend image's own alpha; alpha is the blend's strength. */
    public void setBlend(boolean useAlpha, float alpha, Bitmap blend) {
        blendUseAlpha = useAlpha;
        blendAlpha = alpha;
        this.blend = blend;
    }

    public void setCurves(int[][] curves) {
        this.curves = curves;
    }

    @Override
    public Bitmap render(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] lut = null;
        int lutW = 0, tile = 0;
        if (lookup != null) {
            lutW = lookup.getWidth();
            // A 512-wide lookup gives 64-pixel tiles, so each channel is reduced to 64 levels and
            // blue indexes the 64 tiles.
            tile = lutW / 8;
            lut = new int[lutW * lookup.getHeight()];
            lookup.getPixels(lut, 0, lutW, 0, 0, lutW, lookup.getHeight());
        }
        int[] over = null;
        // Only the screen mode is applied; with no mode set, the blend image is ignored.
        if (blend != null && blendMode == BlendMode.BlendModeScreen) {
            over = new int[w * h];
            // The blend is scaled to the source size so that over[i] lines up with px[i].
            Bitmap.createScaledBitmap(blend, w, h, true).getPixels(over, 0, w, 0, 0, w, h);
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            if (curves != null) {
                // The channel curve comes first, then the composite, so every curve value must
                // stay within 0..255 to index the next map.
                r = curves[0][curves[1][r]];
                g = curves[0][curves[2][g]];
                b = curves[0][curves[3][b]];
            }
            if (lut != null) {
                // Blue is rounded to a tile 0..63: b=128 gives (8064+127)/255 = 32, which is
                // column 0, row 4.
                int cell = (b * 63 + 127) / 255;
                // Red is rounded to a column inside the tile: r=255 with a tile of 64 gives 63,
                // the tile's last column.
                int x = cell % 8 * tile + (r * (tile - 1) + 127) / 255;
                int y = cell / 8 * tile + (g * (tile - 1) + 127) / 255;
                int l = lut[y * lutW + x];
                r = Color.red(l);
                g = Color.green(l);
                b = Color.blue(l);
            }
            if (over != null) {
                int o = over[i];
                float a = blendAlpha * (blendUseAlpha ? Color.alpha(o) / 255f : 1f);
                // Screen of r=100 over o=100 is 255-155*155/255 = 161; with a=0.5, r becomes
                // (int)(100+30.5) = 130.
                r += (255 - (255 - r) * (255 - Color.red(o)) / 255 - r) * a;
                g += (255 - (255 - g) * (255 - Color.green(o)) / 255 - g) * a;
                b += (255 - (255 - b) * (255 - Color.blue(o)) / 255 - b) * a;
            }
            // Alpha comes from the original pixel; at intensity 0 the pixel is unchanged.
            px[i] = Color.argb(Color.alpha(c), mix(Color.red(c), r), mix(Color.green(c), g), mix(Color.blue(c), b));
        }
        return toBitmap(px, w, h);
    }

    private int mix(int from, int to) {
        // For example, from 100 to 161 at intensity 0.5 gives 130.5, which rounds to 131.
        return Math.round(from + (to - from) * intensity);
    }
}
