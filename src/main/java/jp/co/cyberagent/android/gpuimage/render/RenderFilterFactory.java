/*
 * Maps a filter type to a new effect instance; only BLEND_TYPE_SCREEN is handled, and any other
 * type yields null.
 */
package jp.co.cyberagent.android.gpuimage.render;


public class RenderFilterFactory {
    public static EffectFilter createFilter(FilterConfig.FilterType type) {
        EffectFilter result = null;
        switch (type) {
            case BLEND_TYPE_SCREEN:
                result = new ScreenBlendFilter();
                break;
            default:
        }
        return result;
    }
}
