package com.velritia.collage.ui.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.velritia.collage.ui.tusdk.edit.EditToolHost;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FocusFragmentTest {

    @Test
    public void blursAllButTheTouchedFocus() {
        EditToolHost host = new EditToolHost();
        FocusBlurFragment focus = host.open(FocusBlurFragment.newInstance());
        focus.setListener(host.editor);
        host.touch(MotionEvent.ACTION_DOWN, 8, 8);
        host.click(R.id.lsq_completeButton);

        Bitmap result = host.result.bitmap;
        assertEquals(host.picture.getPixel(8, 8), result.getPixel(8, 8));
        assertEquals(host.picture.getPixel(10, 6), result.getPixel(10, 6));
        assertNotEquals(host.picture.getPixel(35, 25), result.getPixel(35, 25));
    }
}
