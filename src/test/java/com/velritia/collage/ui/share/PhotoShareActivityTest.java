/*
 * Robolectric tests of the share screen, opened with a saved JPEG's file Uri in KEY_SHARE_URL.
 * Each open builds a fresh activity through setup, then lets 300 ms of looper time pass so delayed
 * work such as showing the rate dialog can run. The first test opens the screen three times and
 * expects the rating prompt only on the third. It then presses the share, home, next and rate
 * buttons and reads each intent they start. The second test recreates the activity and checks that
 * the save count stays at 1.
 */
package com.velritia.collage.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {

    private static PhotoShareActivity open(Uri photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShareActivity.class).putExtra("KEY_SHARE_URL", photo);
        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return share;
    }

    private static RateDialogFragment rateDialog(PhotoShareActivity share) {
        return (RateDialogFragment) share.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void theSavedPhotoIsShownSharedAndTheThirdSaveAsksForARating() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 8 x 8 JPEG is enough for the preview to load a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri photo = Uri.fromFile(file);
        // Each open counts one save, so the first two opens count saves 1 and 2 without a dialog,
        // and the third brings up the prompt.
        open(photo);
        assertNull(rateDialog(open(photo)));
        PhotoShareActivity share = open(photo);
        assertTrue(VipUtils.RateState.isRatePrompted(share));
        // Dismissal is asynchronous; idling removes the dialog from the fragment manager before
        // the null check.
        rateDialog(share).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rateDialog(share));
        assertNotNull(((ImageView) share.findViewById(R.id.img_result)).getDrawable());

        share.findViewById(R.id.btn_share_instagram).performClick();
        // The share button starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri has the content scheme, not the file scheme the screen was opened with.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        share.findViewById(R.id.btn_share_more).performClick();
        send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        share.findViewById(R.id.layout_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        share.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_GoHome", false));

        // Rate us opens the dialog again even though the prompt has already been shown.
        share.findViewById(R.id.img_rate_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(rateDialog(share));
    }

    @Test
    public void aTurnedScreenShowsTheSamePhotoAndCountsNoNewSave() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShareActivity.class).putExtra("KEY_SHARE_URL", Uri.fromFile(file));
        ActivityController<PhotoShareActivity> share = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup();
        // recreate destroys the activity and creates it again with the same intent; a count of 1
        // shows the second creation counted no save.
        share.recreate();
        assertNotNull(((ImageView) share.get().findViewById(R.id.img_result)).getDrawable());
        assertEquals(1, VipUtils.SaveCounter.getSaveTimes(share.get()));
    }
}
