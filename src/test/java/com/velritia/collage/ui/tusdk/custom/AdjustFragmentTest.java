package com.velritia.collage.ui.tusdk.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velritia.collage.ui.tusdk.edit.EditToolHost;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustFragmentTest {

    @Test
    public void brightensAndDesaturatesByItsControls() {
        EditToolHost host = new EditToolHost();
        AdjustFragment adjust = host.open(AdjustFragment.newInstance(host.editor));
        SeekBar level = adjust.getView().findViewById(R.id.lsq_seekBar);
        level.setProgress(125);
        ((ViewGroup) adjust.getView().findViewById(R.id.lsq_optionsBar)).getChildAt(2).performClick();
        level.setProgress(0);
        host.click(R.id.lsq_completeButton);

        // Brightness +32, saturation 0: every channel is the pixel's grey plus 32.
        int pixel = host.result.bitmap.getPixel(10, 10);
        int grey = Math.round(0.299f * 40 + 0.587f * 40 + 0.114f * 100) + 32;
        assertEquals(grey, Color.red(pixel));
        assertEquals(grey, Color.blue(pixel));
    }
}
