package com.velritia.collage.ui.smudge;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU: three box blurs across and down, which come close to a Gaussian blur.
 */
public class BlurUtil {

    /**
     * Returns a blurred copy of the bitmap; radius is in pixels.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(blur(pixels, w, h, radius), 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs w x h pixels, row by row, in place, and returns them.
     */
    public static int[] blur(int[] pixels, int w, int h, int radius) {
        int[] temp = new int[w * h];
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, temp, h, w, w, 1, radius);
            boxBlur(temp, pixels, w, h, 1, w, radius);
        }
        return pixels;
    }

    /**
     * Averages each pixel with the radius pixels either side along its line (edges repeated);
     * lines start lineStep apart and their pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[base + Math.max(0, Math.min(k, length - 1)) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int add = in[base + Math.min(i + radius + 1, length - 1) * step];
                int sub = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }
}
