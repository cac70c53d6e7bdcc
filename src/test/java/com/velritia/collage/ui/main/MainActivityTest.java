/*
 * Drives the home screen under Robolectric and checks where each of its buttons leads. Every test
 * builds a fresh home activity with setupActivity, clicks views, drains the main looper so posted
 * work runs, and then reads either the next started intent or a tagged fragment from the shadows.
 * The camera path goes through a runtime permission request, and the test feeds the permission
 * results back by hand. The promote dialog test depends on state kept between two launches within
 * the same test.
 */
package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velritia.collage.helpr.PromoteConfig;
import com.velritia.collage.ui.camera.RealTimeCameraActivity;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Image storage is granted up front so the gallery-based buttons open their screens at once
     * instead of asking first.
     */
    private static final String STORAGE = Manifest.permission.READ_MEDIA_IMAGES;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Clicks the view and idles the main looper so any posted start runs, then returns the class
     * name of the next intent. getNextStartedActivity consumes that intent, so each call sees only
     * the start caused by its own click.
     */
    private static String clickAndSee(MainActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachTabOpensItsScreenOnceItsPermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        assertEquals(NewPhotoSelectorActivity.class.getName(), clickAndSee(home, R.id.btn_collage));
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), clickAndSee(home, R.id.btn_edit));
        assertEquals(MainLibraryActivity.class.getName(), clickAndSee(home, R.id.btn_lib));
        assertEquals(SettingsActivity.class.getName(), clickAndSee(home, R.id.btn_setting));

        // The camera button asks for permissions first, which Robolectric records as a started
        // request-permissions intent.
        home.findViewById(R.id.btn_camera).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        String[] asked = {STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // A single denied entry among the three results, camera here, must not start the camera.
        // Only the all-granted answer that follows does.
        home.onRequestPermissionsResult(252, asked, new int[]{GRANTED, DENIED, GRANTED});
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onRequestPermissionsResult(252, asked, new int[]{GRANTED, GRANTED, GRANTED});
        assertEquals(RealTimeCameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proGoesToBillingAndStaysUnpaidAndThePromoteEntryOpensItsStorePage() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.btn_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag has to match the one the home activity shows the dialog under, otherwise
        // findFragmentByTag returns null and the view lookups below fail.
        DialogFragment pro = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("home_pro_dialog");
        assertEquals("$1.99", ((TextView) pro.getView().findViewById(R.id.tv_price)).getText().toString());
        // Under test, billing answers without a purchase, so the user stays non-VIP, a toast is
        // shown and the dialog remains open.
        pro.getView().findViewById(R.id.btn_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipUtils.isVip(home));
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(pro.getDialog().isShowing());

        // The promote entry starts its intent through the application context, so the intent is
        // read from the application's shadow rather than the activity's.
        home.findViewById(R.id.btn_ad_neon).performClick();
        assertEquals("market://details?id=com.velritia.collage.collagemaker&referrer=utm_source%3DfromGlitch",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePromoteDialogShowsFromTheSecondLaunch() {
        // The first launch shows no promote dialog. The second launch in the same test shows it
        // under its tag.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getSupportFragmentManager().findFragmentByTag("promote_dialog"));
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment promote = (DialogFragment) second.getSupportFragmentManager().findFragmentByTag("promote_dialog");
        // Confirming the dialog opens the app address that PromoteConfig holds.
        promote.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(PromoteConfig.getInstance().getAppUrl(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
