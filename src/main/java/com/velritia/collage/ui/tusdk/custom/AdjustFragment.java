/*
 * Offers one option per control; tapping one picks which control the level changes and shows that
 * control's stored value on a 0 to 200 bar. Each level change stores the value and rebuilds every
 * pixel from source, never from the last result, applying all three controls together: saturation
 * around the pixel's luma, then contrast around 128, then a brightness offset.
 */
package com.velritia.collage.ui.tusdk.custom;

import android.view.View;

import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.tusdk.edit.EditToolFragment;
import com.velritia.vhs.glitch.R;

/**
 * Adjust: brightness, contrast and saturation, each on the level while its option is chosen;
 * the middle of the level leaves the picture as it is.
 */
public class AdjustFragment extends EditToolFragment {

    /**
     * The order gives each control's index in levels: brightness 0, contrast 1, saturation 2.
     */
    private static final int[] CONTROLS = {R.string.lsq_adjust_brightness, R.string.lsq_adjust_contrast,
            R.string.lsq_adjust_saturation};

    /** Each control's level, 0 to 200; 100 changes nothing. */
    private final int[] levels = {100, 100, 100};
    private int control;

    public static AdjustFragment newInstance(OnFilterActionListener listener) {
        AdjustFragment fragment = new AdjustFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_filter_set_adjustment;
    }

    @Override
    protected void initTool() {
        for (int i = 0; i < CONTROLS.length; i++) {
            // A copy of i, as the lambda can only capture an effectively final variable.
            int index = i;
            addOption(getString(CONTROLS[i]), v -> selectControl(v, index));
        }
        // Starts with the first control chosen and its level shown.
        selectControl(optionsBar.getChildAt(0), 0);
    }

    private void selectControl(View option, int index) {
        for (int i = 0; i < optionsBar.getChildCount(); i++) {
            optionsBar.getChildAt(i).setSelected(optionsBar.getChildAt(i) == option);
        }
        control = index;
        // If this moves the bar, the seek bar listener calls onLevelChanged with the stored level,
        // which only repaints the same values.
        showLevel(200, levels[index]);
    }

    @Override
    protected void onLevelChanged(int progress) {
        levels[control] = progress;
        // Level 200 adds 128 to each channel and level 0 takes 128 away; contrast and saturation
        // act as factors from 0 to 2.
        float brightness = (levels[0] - 100) * 1.28f;
        float contrast = levels[1] / 100f;
        float saturation = levels[2] / 100f;
        for (int i = 0; i < pixels.length; i++) {
            int color = source[i];
            float r = (color >> 16) & 0xFF;
            float g = (color >> 8) & 0xFF;
            float b = color & 0xFF;
            float gray = luma(color);
            r = (gray + (r - gray) * saturation - 128) * contrast + 128 + brightness;
            g = (gray + (g - gray) * saturation - 128) * contrast + 128 + brightness;
            b = (gray + (b - gray) * saturation - 128) * contrast + 128 + brightness;
            // Alpha is kept as it was; each colour channel is rounded and held to 0 to 255.
            pixels[i] = color & 0xFF000000 | clamp(Math.round(r), 0, 255) << 16 | clamp(Math.round(g), 0, 255) << 8
                    | clamp(Math.round(b), 0, 255);
        }
        showPixels();
    }
}
