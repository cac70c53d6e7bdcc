/*
 * Tests the settings screen and the save-folder flow from SavePathActivity through
 * FileSystemActivity. The settings rows are views tagged with keys inside ly_content. Each row
 * click is checked by its effect: a stored preference, a chooser wrapping a share or mail intent,
 * a started activity, or a shown fragment. The second test picks a folder in the file browser and
 * checks that the save path changes and that the save-path screen shows the new folder after
 * resuming.
 */
package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Rows are found by view tag, so the keys used here must match the tags the activity sets.
     */
    private static View row(Activity activity, String key) {
        return activity.findViewById(R.id.ly_content).findViewWithTag(key);
    }

    private static String subtitle(Activity activity, String key) {
        return ((TextView) row(activity, key).findViewById(R.id.tv_subtitle)).getText().toString();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsStoreTheResolutionShareAndOpenTheirScreens() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The screen has eight rows, so adding or removing a row changes this count.
        assertEquals(8, ((LinearLayout) activity.findViewById(R.id.ly_content)).getChildCount());
        assertEquals(BitmapFileSaver.getSavePath(), subtitle(activity, "key_save_path"));

        row(activity, "key_resolution").performClick();
        // Item 0 of the resolution list stores resolution 0, and the row's subtitle then reads Low
        // Resolution.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, VipUtils.getResolution(activity));
        assertEquals("Low Resolution", subtitle(activity, "key_resolution"));

        row(activity, "key_share").performClick();
        // Share and feedback start a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velritia.vhs.glitch"));

        row(activity, "key_save_path").performClick();
        assertEquals(SavePathActivity.class.getName(), started(activity));

        row(activity, "key_privacy").performClick();
        assertEquals("https://privacy-policy.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        row(activity, "key_feedback").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row(activity, "key_rate").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rate row shows the rate dialog fragment under the empty tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof RateDialogFragment);

        // Restore goes through billing, which under test reports no purchase, so the user stays
        // non-VIP.
        row(activity, "key_restore").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipUtils.isVip(activity));
    }

    @Test
    public void aFolderChosenInTheFileSystemBecomesTheSaveFolder() {
        // Write permission is granted so the save-path button opens the file browser instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SavePathActivity> savePath = Robolectric.buildActivity(SavePathActivity.class).setup();
        savePath.get().findViewById(R.id.store_path_btn).performClick();
        Intent open = shadowOf(savePath.get()).getNextStartedActivity();
        assertEquals(FileSystemActivity.class.getName(), open.getComponent().getClassName());

        // The folder is created under the current save path before the browser opens, so it
        // appears in the browser's list.
        File chosen = new File(BitmapFileSaver.getSavePath(), "Mine");
        chosen.mkdirs();
        FileSystemActivity files = Robolectric.buildActivity(FileSystemActivity.class, open).setup().get();
        ListView list = files.findViewById(R.id.lv_folders);
        // The item is clicked at the adapter position of its name. The browser's OK then makes
        // that folder the save path and finishes.
        list.performItemClick(null, ((ArrayAdapter<String>) list.getAdapter()).getPosition("Mine"), 0);
        files.findViewById(R.id.btn_ok).performClick();

        assertTrue(files.isFinishing());
        assertEquals(chosen.getAbsolutePath(), BitmapFileSaver.getSavePath());
        // The shown path is checked after a pause and resume, and by then the screen displays the
        // new folder.
        savePath.pause().resume();
        assertEquals(chosen.getAbsolutePath(), ((TextView) savePath.get().findViewById(R.id.absolute_path_name)).getText().toString());
    }
}
