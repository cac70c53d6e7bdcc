package com.velritia.collage.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.model.PatternInfo;

import app.collage.frames.PresetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCollageViewTest {

    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void laysPhotosIntoCellsWithGapAndRadiusAndSwapsByDrag() {
        ImageCollageView view = new ImageCollageView(RuntimeEnvironment.getApplication());
        List<Bitmap> bitmaps = new ArrayList<>(Arrays.asList(solid(Color.RED), solid(Color.BLUE)));
        PatternInfo white = new PatternInfo();
        white.setBgColor(Color.WHITE);
        View[] swapped = new View[2];
        view.setOnSwapListener(new ImageCollageView.OnSwapListener() {
            @Override
            public void onActionResult(boolean fromAction, int actionId) {
            }

            @Override
            public void onSwapViews(View view1, View view2) {
                swapped[0] = view1;
                swapped[1] = view2;
            }
        });
        // Left and right halves of a 200 x 200 box, 10 px gap, 20 px corners.
        view.setComposeInfo(PresetManager.getInstance().getPresetsByPointCount(0, 2).get(0));
        view.setViewSize(200, 200);
        view.setBitmaps(bitmaps);
        view.setBgPattern(white);
        view.setEdge(10);
        view.setRadius(20);

        Bitmap result = view.createResultBitmap();
        float s = result.getWidth() / 200f;
        assertEquals(2048, result.getWidth());
        assertEquals(Color.RED, result.getPixel((int) (50 * s), (int) (100 * s)));
        assertEquals(Color.BLUE, result.getPixel((int) (150 * s), (int) (100 * s)));
        assertEquals(Color.WHITE, result.getPixel((int) (100 * s), (int) (100 * s)));
        assertEquals(Color.WHITE, result.getPixel((int) (5 * s), (int) (100 * s)));
        assertEquals(Color.WHITE, result.getPixel((int) (12 * s), (int) (12 * s)));

        touch(view, MotionEvent.ACTION_DOWN, 50, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 150, 100);

        assertEquals(0, swapped[0].getTag());
        assertEquals(1, swapped[1].getTag());
        assertEquals(Color.BLUE, bitmaps.get(0).getPixel(0, 0));
        result = view.createResultBitmap();
        assertEquals(Color.BLUE, result.getPixel((int) (50 * s), (int) (100 * s)));
    }
}
