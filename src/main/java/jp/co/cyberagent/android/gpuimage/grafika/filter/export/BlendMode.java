package jp.co.cyberagent.android.gpuimage.grafika.filter.export;

/**
 * Blend modes of the lookup and blend program.
 */
public enum BlendMode {
    BlendModeScreen
}
