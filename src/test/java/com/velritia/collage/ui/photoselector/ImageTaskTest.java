/*
 * Runs ImageTask on gallery photo URIs and records what its listener gets, so each test can check
 * the decoded bitmaps, the type passed back and whether failure was reported. run() wires the
 * listener, gives the task the URIs and a target size of 200, then waits for the result and drains
 * the main looper before the asserts read the fields.
 */
package com.velritia.collage.ui.photoselector;

import static com.velritia.collage.Fixtures.galleryPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTaskTest {
    private ArrayList<Bitmap> result;
    /**
     * Starts at -1 so an assert can tell a delivered type, including 0, from no callback at all.
     */
    private int resultType = -1;
    private boolean failed;

    private void run(int type, Uri... uris) throws Exception {
        ImageTask task = new ImageTask();
        task.setType(type);
        task.setListener(new ImageTask.ImageTaskListener() {
            @Override
            public void onProcessFailed(int t) {
                failed = true;
            }

            @Override
            public void onCropResult(ArrayList<Bitmap> bitmaps, int t) {
                result = bitmaps;
                resultType = t;
            }
        });
        ArrayList<Uri> list = new ArrayList<>(Arrays.asList(uris));
        task.setUris(list);
        task.setTargetSize(200);
        task.execute(list);
        // get() waits for the background work; idling the main looper afterwards delivers anything
        // posted back to it before the fields are read.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void decodesChosenPhotosInOrderWithinTargetSize() throws Exception {
        // With target 200 the longer side is fitted to 200: 800x400 becomes 200x100 and 300x600
        // becomes 100x200, and the list keeps the order the URIs were given in.
        run(1, galleryPhoto(1, 800, 400, Color.RED), galleryPhoto(2, 300, 600, Color.BLUE));

        assertEquals(1, resultType);
        assertEquals(2, result.size());
        assertEquals(200, result.get(0).getWidth());
        assertEquals(100, result.get(0).getHeight());
        assertEquals(Color.RED, result.get(0).getPixel(10, 10));
        assertEquals(100, result.get(1).getWidth());
        assertEquals(200, result.get(1).getHeight());
        assertEquals(Color.BLUE, result.get(1).getPixel(10, 10));
    }

    @Test
    public void unreadablePhotoFailsWithEmptyResult() throws Exception {
        // The second URI is expected to be unreadable; the task still calls back with type 0 and
        // an empty list as well as reporting failure.
        run(0, galleryPhoto(1, 100, 100, Color.RED), Uri.parse("content://media/external/images/media/99"));

        assertTrue(failed);
        assertEquals(0, resultType);
        assertTrue(result.isEmpty());
    }
}
