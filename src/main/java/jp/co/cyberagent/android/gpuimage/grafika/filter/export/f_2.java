package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

/**
 * Common filter info: blend type a (-1 none, 8 screen), LUT path b, blend image path c, .acv
 * curve path d, e the original image, f the paths are assets.
 */
public class f_2 {
    public int a = -1;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public boolean f;
}
