package com.velritia.collage.ui.tusdk.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.crop.CropFragment;
import com.velritia.collage.ui.custom.filter.FilterFragment;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.ui.EditActionType;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMultipleFragmentTest {

    private FragmentNavigator.HostActivity host;
    private EditMultipleFragment editor;

    /** Shares an 80 x 40 red photo with the editor, as the splash screen does, and waits for it. */
    private void open(int entryType) throws Exception {
        Bitmap photo = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        FragmentActivity starter = Robolectric.setupActivity(FragmentActivity.class);
        EditMultipleFragment.launchAtPosition(starter, uri.toString(), entryType, 0, 0);
        Intent started = shadowOf(starter).getNextStartedActivity();
        host = Robolectric.buildActivity(FragmentNavigator.HostActivity.class, started).setup().get();
        editor = (EditMultipleFragment) top();
        editor.photoSelector.get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment top() {
        return host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(View view) {
        // Clicks less than half a second apart count once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private View action(EditActionType type) {
        return ((ViewGroup) editor.getView().findViewById(R.id.lsq_actions_wrapview)).findViewWithTag(type);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aToolsResultIsShownAndStepsBackAndForth() throws Exception {
        open(0);
        assertEquals(80, editor.getCurrentBitmap().getWidth());
        click(action(EditActionType.TypeCuter));
        Fragment crop = top();
        assertTrue(crop instanceof CropFragment);
        ((ViewGroup) crop.getView().findViewById(R.id.lsq_optionsBar)).getChildAt(1).performClick();
        click(crop.getView().findViewById(R.id.lsq_completeButton));

        assertFalse(crop.isAdded());
        assertEquals(40, editor.getCurrentBitmap().getWidth());
        click(editor.getView().findViewById(R.id.lsq_step_prev));
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 80);
        assertEquals(80, editor.getCurrentBitmap().getWidth());
        click(editor.getView().findViewById(R.id.lsq_step_next));
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 40);
        assertEquals(40, editor.getCurrentBitmap().getWidth());
    }

    @Test
    public void saveInLayoutModeSharesASquarePicture() throws Exception {
        open(0);
        click(action(EditActionType.TypeLayout));
        click(editor.getView().findViewById(R.id.lsq_doneButton));
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(host).getNextStartedActivity()) != null);

        assertEquals(PhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(((Uri) share[0].getParcelableExtra("KEY_SHARE_URL")).getPath());
        assertEquals(80, saved.getWidth());
        assertEquals(80, saved.getHeight());
    }

    @Test
    public void backAsksFirstAndCancelLeaves() throws Exception {
        open(0);
        host.onBackPressed();
        assertFalse(host.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aFilterEntryOpensTheFilterAfterLoading() throws Exception {
        open(CustomTuSdkConfig.ENTRY_FILTER);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(top() instanceof FilterFragment);
    }
}
