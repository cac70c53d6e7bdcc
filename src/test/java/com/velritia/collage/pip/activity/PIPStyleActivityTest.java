/*
 * Runs the picture-in-picture style screen from start to share. It writes style 5's config.json
 * and a two-pixel mask into the PIP cache folder and puts a blue photo in the gallery through
 * Fixtures.galleryPhoto. It then opens PIPStyleActivity with the intent that startWithPhoto sends
 * from a plain picker activity. Once the preview has an image, a tap on save must start
 * PhotoShareActivity with the saved file's Uri. The test then checks that picture's width and its
 * pixels inside and outside the frame.
 */
package com.velritia.collage.pip.activity;

import static com.velritia.collage.Fixtures.galleryPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.pip.helper.PipStorageHelper;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPStyleActivityTest {

    @Test
    public void placesThePhotoInTheStylesFrameAndSharesTheSavedPicture() throws Exception {
        // Style 5: a frame from (100, 200), 300 x 200, in config.json; the mask hides its right half.
        File style = new File(PipStorageHelper.getInstance().getCache().getDirPath(), "5");
        style.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(style, "config.json"))) {
            out.write("{\"frame\":{\"left\":100,\"top\":200,\"width\":300,\"height\":200}}".getBytes());
        }
        Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // White at x 0 and black at x 1; spread over the 300-px frame, each covers one half.
        mask.setPixel(0, 0, Color.WHITE);
        mask.setPixel(1, 0, Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(new File(style, "mask.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = galleryPhoto(3, 60, 40, Color.BLUE);

        FragmentActivity picker = Robolectric.setupActivity(FragmentActivity.class);
        // startWithPhoto only starts the intent; the activity is then built from that intent.
        PIPStyleActivity.startWithPhoto(picker, uri.toString(), 5);
        PIPStyleActivity activity = Robolectric.buildActivity(PIPStyleActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ImageView preview = activity.findViewById(R.id.iv_pip_preview);
        // Waits up to 500 rounds of 20 ms, about 10 s, for the photo to be loaded into the
        // preview.
        for (int i = 0; i < 500 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.btn_pip_save).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // KEY_SHARE_URL holds a file Uri, so its path can be decoded directly.
        Bitmap saved = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra("KEY_SHARE_URL")).getPath());
        assertEquals(612, saved.getWidth());
        // Saved as JPEG: colours within a few steps.
        assertTrue(Color.red(saved.getPixel(120, 300)) < 20 && Color.blue(saved.getPixel(120, 300)) > 235);
        // (380, 300) is inside the frame but in the masked right half, and it shows the same red
        // as outside the frame.
        assertTrue(Color.red(saved.getPixel(380, 300)) > 235);
        // (50, 50) lies above and left of the frame.
        assertTrue(Color.red(saved.getPixel(50, 50)) > 235);
    }
}
