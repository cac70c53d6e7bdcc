/*
 * Checks the gestures and drawing of StickerComposeView on a 300 x 300 view. A sticker is added at
 * the centre, dragged, and scaled by its bottom-right handle. It is then drawn at twice the view's
 * scale into a 600 x 600 bitmap and removed by a tap on its top-left handle. touch() sends
 * single-pointer events from MotionEvent.obtain and recycles each one after dispatch.
 */
package com.velritia.collage.stickers.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.info.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerComposeViewTest {

    private static void touch(StickerComposeView view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // here.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void stickerIsMovedScaledDrawnAndDeleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerComposeView view = new StickerComposeView(activity);
        // The view is never attached to a window, so it is measured and laid out by hand to get
        // its 300 x 300 size.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        StickerInfo info = StickerInfoManager.getInstance().findById(10722);
        // The top-left colour of the sticker's source image is the colour expected wherever the
        // sticker is drawn.
        int color = info.getSrcBitmap().getPixel(0, 0);

        // Placed in the middle, 100 px wide: (100,100)-(200,200).
        view.addSticker(info, true);
        // Dragged 20 px right: (120,100)-(220,200), centre (170,150).
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 170, 150);
        touch(view, MotionEvent.ACTION_UP, 170, 150);
        // The bottom-right handle pulled twice as far from the centre: (70,50)-(270,250).
        touch(view, MotionEvent.ACTION_DOWN, 220, 200);
        touch(view, MotionEvent.ACTION_MOVE, 270, 250);
        touch(view, MotionEvent.ACTION_UP, 270, 250);

        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // At scale 2 the box (70,50)-(270,250) lands on (140,100)-(540,500) in the picture.
        view.drawStickers(new Canvas(picture), 2f, null);
        // (520, 480) is (260, 240) in view coordinates, inside the box near its bottom-right
        // corner.
        assertEquals(color, picture.getPixel(520, 480));
        // (160, 120) is (80, 60) in view coordinates, just inside the box's top-left corner.
        assertEquals(color, picture.getPixel(160, 120));
        // (120, 80) is (60, 40) in view coordinates, left of and above the box, so it stays
        // transparent 0.
        assertEquals(0, picture.getPixel(120, 80));

        // A tap on the top-left (delete) handle removes it.
        touch(view, MotionEvent.ACTION_DOWN, 70, 50);
        // A single down on the handle is enough; no up event is sent.
        assertFalse(view.hasStickers());
    }
}
