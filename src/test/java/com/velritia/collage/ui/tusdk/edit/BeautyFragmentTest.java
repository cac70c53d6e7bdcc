/*
 * Robolectric tests of the beauty fragment, opened in a host activity on a 40 x 30 picture whose
 * blue differs by 20 between neighbouring pixels. The listener records the EditResult and closes
 * the fragment itself, or records a cancel. This lets each test check both the outcome and that
 * the fragment was removed.
 */
package com.velritia.collage.ui.tusdk.edit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Beauty is the free collage's tool: it opens on a cell's picture and hands the result back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFragmentTest {
    private EditResult result;
    private boolean canceled;

    private BeautyFragment open() {
        BeautyFragment beauty = BeautyFragment.newInstance(new OnEditResultListener() {
            @Override
            public void onEditResult(BaseEditFragment fragment, EditResult editResult) {
                result = editResult;
                // The listener removes the fragment after a result; without this call the isAdded
                // check after completion would fail.
                fragment.close();
            }

            @Override
            public void onEditCanceled() {
                canceled = true;
            }
        });
        // The blue alternates 100/120 from pixel to pixel, a fine texture.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40 * 30; i++) {
            // i % 40 is x and i / 40 is y, so (20, 15) has blue 120 and (21, 15) has blue 100.
            picture.setPixel(i % 40, i / 40, Color.rgb(120, 100, 100 + 20 * ((i % 40 + i / 40) & 1)));
        }
        beauty.setBitmap(picture);
        FragmentNavigator.showWithTransition(Robolectric.buildActivity(FragmentNavigator.HostActivity.class).setup().get(),
                beauty, TransitionType.fade, TransitionType.fade);
        ShadowLooper.idleMainLooper();
        return beauty;
    }

    @Test
    public void smoothsTheFineTexture() {
        BeautyFragment beauty = open();
        beauty.getView().findViewById(R.id.lsq_completeButton).performClick();
        ShadowLooper.idleMainLooper();

        // Smoothed, neighbours come closer than the picture's 20.
        assertTrue(Math.abs(Color.blue(result.bitmap.getPixel(20, 15)) - Color.blue(result.bitmap.getPixel(21, 15))) < 12);
        assertFalse(beauty.isAdded());
    }

    @Test
    public void cancelLeavesThePictureAsItWas() {
        BeautyFragment beauty = open();
        beauty.getView().findViewById(R.id.lsq_cancelButton).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(canceled);
        // A cancel hands back no result, so the field stays null.
        assertNull(result);
        assertFalse(beauty.isAdded());
    }
}
