package com.velritia.collage.ui.tusdk.edit;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFragmentTest {

    @Test
    public void smoothsTheFineTextureForTheFreeCollage() {
        EditToolHost host = new EditToolHost();
        host.open(BeautyFragment.newInstance(host.collage));
        host.click(R.id.lsq_completeButton);

        Bitmap result = host.result.bitmap;
        // The blue texture alternates by 20 in the picture; smoothed, neighbours come closer.
        assertTrue(Math.abs(Color.blue(result.getPixel(20, 15)) - Color.blue(result.getPixel(21, 15))) < 12);
        assertTrue(!host.toolShown());
    }

    @Test
    public void cancelLeavesThePictureAsItWas() {
        EditToolHost host = new EditToolHost();
        host.open(BeautyFragment.newInstance(host.collage));
        host.click(R.id.lsq_cancelButton);

        assertTrue(host.canceled);
        assertTrue(host.result == null);
        assertTrue(!host.toolShown());
    }
}
