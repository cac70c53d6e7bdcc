package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

/**
 * Common filter info: blend type (-1 none, 8 screen), LUT path, blend image path, .acv curve path,
 * whether it is the original image, and whether the paths are assets.
 */
public class CommonFilterInfo {
    public int blendType = -1;
    public String lookupPath;
    public String blendPath;
    public String curvePath;
    public boolean isOrigin;
    public boolean fromAssets;
}
