package com.velritia.collage.ui.poster.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.ui.poster.PosterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterComposeViewTest {
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photosFillTheMasksAndTheResultDrawsThem() {
        // The built-in 3-photo poster: two cells on the top row, one below; only two photos.
        PosterComposeView view = new PosterComposeView(RuntimeEnvironment.getApplication(), null);
        view.setComposeInfo(PosterManager.getInstance().getDefaultByCount(3));
        view.setSize(540, 720);
        PosterMaskView[] clicked = new PosterMaskView[1];
        view.setPosterComposeViewDelegate(new PosterComposeView.PosterComposeDelegate() {
            @Override
            public void onDecorateSelected(PosterDecorate decorate) {
            }

            @Override
            public void onMaskViewClicked(PosterMaskView maskView) {
                clicked[0] = maskView;
            }

            @Override
            public void onMasksSwapped(PosterMaskView startMask, PosterMaskView endMask) {
            }

            @Override
            public void onBitmapsExchanged(int startIndex, int endIndex) {
            }
        });
        view.initLayout();
        view.setBitmaps(Arrays.asList(photo(Color.RED), photo(Color.BLUE)));
        view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 540, 720);

        Bitmap result = view.getImageResult();
        assertTrue(result.isMutable());
        assertEquals(1080, result.getWidth());
        assertEquals(Color.RED, result.getPixel(270, 360));
        assertEquals(Color.BLUE, result.getPixel(810, 360));
        assertEquals(Color.WHITE, result.getPixel(540, 1080));

        tap(view, 400, 180);
        assertEquals(1, clicked[0].getTag());
        assertEquals(1, view.getSelectIndex());
        tap(view, 270, 540);
        assertNull(clicked[0]);
        assertEquals(-1, view.getSelectIndex());
    }
}
