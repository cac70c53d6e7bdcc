package com.velritia.collage.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeFreeViewTest {

    private ComposeFreeView view;
    private final List<String> calls = new ArrayList<>();

    /**
     * A 400 x 400 collage on white with one red photo added: it lies on 100..300 both ways.
     */
    @Before
    public void setUp() {
        view = new ComposeFreeView(RuntimeEnvironment.getApplication());
        view.setCollageSize(400, 400);
        view.setListener(new ComposeFreeView.Listener() {
            public void onImageViewSelected(FreeStyleImageView imageView, int index) {
                calls.add("selected " + index);
            }

            public void onImageViewDeleted(int position) {
                calls.add("deleted " + position);
            }

            public void onImageCountChanged(int count) {
                calls.add("count " + count);
            }
        });
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        view.addBitmap(photo);
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * The colour of the saved collage at a point of the view.
     */
    private int resultAt(Bitmap result, float x, float y) {
        float scale = result.getWidth() / 400f;
        return result.getPixel((int) (x * scale), (int) (y * scale));
    }

    @Test
    public void draggingAPhotoMovesItInTheResult() {
        drag(200, 200, 300, 250);

        Bitmap result = view.createResultBitmap();
        assertEquals(Color.WHITE, resultAt(result, 150, 200));
        assertEquals(Color.RED, resultAt(result, 350, 300));
        assertEquals("[count 1, selected 0]", calls.toString());
    }

    @Test
    public void pullingTheCornerHandleOutScalesThePhoto() {
        drag(200, 200, 200, 200);
        drag(300, 300, 400, 400);

        Bitmap result = view.createResultBitmap();
        assertEquals(Color.RED, resultAt(result, 20, 20));
        assertEquals(Color.RED, resultAt(result, 380, 380));
    }

    @Test
    public void swingingTheCornerHandleTurnsThePhoto() {
        drag(200, 200, 200, 200);
        drag(300, 300, 200, 200 + (float) Math.hypot(100, 100));

        Bitmap result = view.createResultBitmap();
        assertEquals(Color.RED, resultAt(result, 200, 70));
        assertEquals(Color.WHITE, resultAt(result, 110, 110));
    }

    @Test
    public void theDeleteButtonRemovesThePhotoFromTheResult() {
        drag(200, 200, 200, 200);
        drag(100, 100, 100, 100);

        assertEquals("[count 1, selected 0, deleted 0, count 0]", calls.toString());
        assertEquals(-1, view.getSelectedIndex());
        assertEquals(Color.WHITE, resultAt(view.createResultBitmap(), 200, 200));
    }
}
