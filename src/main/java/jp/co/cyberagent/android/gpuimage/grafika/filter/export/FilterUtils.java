package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.grafika.filter.LookupBlendFilter;

/**
 * Filter helpers: load filter images, build the lookup/curve/blend program of a filter info, and
 * apply programs to bitmaps on the CPU.
 */
public final class FilterUtils {

    /** Decodes a bitmap from the assets, or from a file when fromAssets is false; null on failure. */
    public static Bitmap loadBitmap(Context context, String path, boolean fromAssets) {
        try {
            return decode(context, path, fromAssets);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Applies a program already set up at its level; a new bitmap of the same size. */
    public static Bitmap applyProgram(Context context, Bitmap src, FilterProgram program, float level) {
        return program == null ? src.copy(Bitmap.Config.ARGB_8888, true) : program.render(src);
    }

    /** Applies the lookup, curve and blend of info at level (0..1); the original stays unchanged. */
    public static Bitmap applyFilter(Context context, Bitmap src, CommonFilterInfo info, float level) {
        LookupBlendFilter filter = null;
        try {
            filter = createFilter(context, info, 1.0f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (filter == null || info.isOrigin) {
            return src.copy(Bitmap.Config.ARGB_8888, true);
        }
        filter.setIntensity(level);
        return filter.render(src);
    }

    /** ratio is the aspect ratio of the drawing surface, used only by GL drawing. */
    public static LookupBlendFilter createFilter(Context context, CommonFilterInfo info, float ratio) throws IOException {
        if (info.isOrigin) {
            return new LookupBlendFilter();
        }
        LookupBlendFilter filter = new LookupBlendFilter(TextUtils.isEmpty(info.lookupPath) ? null : decode(context, info.lookupPath, info.fromAssets));
        if (!TextUtils.isEmpty(info.blendPath)) {
            filter.setBlendImage(decode(context, info.blendPath, info.fromAssets));
            if (info.blendType == 8) {
                filter.setBlendMode(BlendMode.BlendModeScreen);
            }
        }
        if (!TextUtils.isEmpty(info.curvePath)) {
            filter.setCurves(readCurves(open(context, info.curvePath, info.fromAssets)));
        }
        return filter;
    }

    private static InputStream open(Context context, String path, boolean fromAssets) throws IOException {
        return fromAssets ? context.getAssets().open(path) : new FileInputStream(path);
    }

    private static Bitmap decode(Context context, String path, boolean fromAssets) throws IOException {
        try (InputStream in = open(context, path, fromAssets)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + path);
            }
            return bitmap;
        }
    }

    /**
     * Reads a Photoshop .acv file: version, curve count, then per curve its points as (output,
     * input) pairs. Returns the composite, red, green and blue maps; missing curves are identity.
     */
    private static int[][] readCurves(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(stream)) {
            in.readShort();
            int count = in.readShort();
            int[][] curves = new int[4][256];
            for (int c = 0; c < 4; c++) {
                int n = c < count ? in.readShort() : 0;
                int[] xs = new int[n], ys = new int[n];
                for (int k = 0; k < n; k++) {
                    ys[k] = in.readShort();
                    xs[k] = in.readShort();
                }
                for (int x = 0; x < 256; x++) {
                    curves[c][x] = n == 0 ? x : interpolate(xs, ys, x);
                }
            }
            return curves;
        }
    }

    private static int interpolate(int[] xs, int[] ys, int x) {
        int k = 0;
        while (k < xs.length - 1 && xs[k + 1] < x) {
            k++;
        }
        if (x <= xs[0] || k == xs.length - 1) {
            return ys[x <= xs[0] ? 0 : k];
        }
        return ys[k] + (ys[k + 1] - ys[k]) * (x - xs[k]) / (xs[k + 1] - xs[k]);
    }
}
