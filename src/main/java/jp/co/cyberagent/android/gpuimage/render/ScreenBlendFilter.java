package jp.co.cyberagent.android.gpuimage.render;

/**
 * Screen blend of the effect colour over the input. GL work, a plain stand-in here.
 */
public class ScreenBlendFilter extends EffectFilter {
}
