package com.velritia.collage.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.velritia.collage.ui.tusdk.edit.EditToolHost;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {

    @Test
    public void cropsToTheRatioWhereTheFrameWasMoved() {
        EditToolHost host = new EditToolHost();
        CropFragment crop = host.open(CropFragment.newInstance(host.editor));
        // 1:1 puts a 30 x 30 frame in the middle (x 5 to 35); dragged right it stops at the edge.
        ((ViewGroup) crop.getView().findViewById(R.id.lsq_optionsBar)).getChildAt(1).performClick();
        host.drag(20, 15, 28, 15);
        host.click(R.id.lsq_completeButton);

        Bitmap cropped = host.result.bitmap;
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertEquals(10 * 4, Color.red(cropped.getPixel(0, 0)));
        assertTrue(host.result.file.exists());
        assertFalse(host.toolShown());
    }
}
