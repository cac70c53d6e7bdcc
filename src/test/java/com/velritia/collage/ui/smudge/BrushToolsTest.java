package com.velritia.collage.ui.smudge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velritia.collage.ui.tusdk.edit.EditToolHost;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushToolsTest {

    @Test
    public void smudgeDragsColoursAlongThePath() {
        EditToolHost host = new EditToolHost();
        host.open(SmudgeFragment.newInstance()).setListener(host.editor);
        host.drag(4, 15, 30, 15);
        host.click(R.id.lsq_completeButton);

        Bitmap result = host.result.bitmap;
        // The darker red of the start is carried to the right; rows away from the brush stay.
        assertEquals(true, Color.red(result.getPixel(20, 15)) < Color.red(host.picture.getPixel(20, 15)));
        assertEquals(host.picture.getPixel(20, 2), result.getPixel(20, 2));
    }

    @Test
    public void mosaicPaintsSquaresWhereTheFingerWent() {
        EditToolHost host = new EditToolHost();
        host.open(MosaicFragment.newInstance()).setListener(host.editor);
        host.drag(4, 14, 30, 14);
        host.click(R.id.lsq_completeButton);

        Bitmap result = host.result.bitmap;
        // 4 x 4 squares: the alternating blue evens out, the same in a whole square.
        assertEquals(110, Color.blue(result.getPixel(16, 12)));
        assertEquals(result.getPixel(16, 12), result.getPixel(19, 15));
        assertNotEquals(result.getPixel(16, 12), result.getPixel(20, 12));
        assertEquals(host.picture.getPixel(16, 2), result.getPixel(16, 2));
    }
}
