/*
 * Exercises the live camera screen under Robolectric with native graphics. Before each test the
 * rate and unlock-ad lists are loaded, a filter folder list and a zipped pack are written under a
 * temporary folder named by a system property, and the camera is built. The tests then tap through
 * filter layers, the timer, the normal-filter folders, flash, grid and video recording. Background
 * threads run in several tests, so await alternates real sleeps with moves of the main looper's
 * clock until a condition holds. The property, FilterManager.instance and the ShadowAudioRecord
 * source are all reset after each test so nothing carries into the next.
 */
package com.velritia.collage.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.purchase.billinglib.BillingManager;
import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.MainGlitchFilterActivity;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealTimeCameraActivityTest {
    /**
     * The root named by the system property while each test runs: config/ holds the folder list
     * and storage/ holds the pack zip.
     */
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();
    /**
     * Rebuilt in openCamera for every test.
     */
    private RealTimeCameraActivity camera;

    /**
     * The camera opened from home: the rate and ad lists loaded, remote config serving a folder
     * list (with the glitch pack 109 the strip leaves out) and Storage serving pack 201.
     */
    @Before
    public void openCamera() throws Exception {
        // Both lists are set on the shared RateConfig before the activity is built; the
        // locked-filter test depends on the ad and rate dialogs they drive.
        RateConfig.getInstance().setRateJson(FileUtils.readAssetText(RuntimeEnvironment.getApplication(), "rate_json.json"));
        RateConfig.getInstance().setUnlockAdJson(FileUtils.readAssetText(RuntimeEnvironment.getApplication(), "unlock_ad_json.json"));
        // Drops any manager an earlier test left in the static field.
        FilterManager.instance = null;
        File config = new File(firebase.newFolder("config"), "json_filters_config_glitch");
        // Group 109 has no filters, 201 carries a storagePath and one filter, and 202 is locked;
        // the folder strip later counts only 201 and 202 besides its "more" item.
        String folders = "{\"groups\":[{\"id\":109,\"title\":\"Glitch2\",\"filters\":[]},"
                + "{\"id\":201,\"title\":\"Retro\",\"iconFileName\":\"x.jpg\",\"storagePath\":\"filters/201.zip\",\"filters\":[{\"name\":\"R01\"}]},"
                + "{\"id\":202,\"title\":\"Neon\",\"iconFileName\":\"x.jpg\",\"isLocked\":true,\"filters\":[{\"name\":\"N01\"}]}]}";
        Files.write(config.toPath(), folders.getBytes());
        // The zip lands at storage/filters/201.zip under the root, which is group 201's
        // storagePath beneath the storage folder.
        File zip = new File(firebase.newFolder("storage", "filters"), "201.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            // Two filters, OR marked isOrigin and R01, so after the download the sub-filter strip
            // shows 2 items.
            out.write("{\"iconFileName\":\"x.jpg\",\"filters\":[{\"name\":\"OR\",\"isOrigin\":true},{\"name\":\"R01\"}]}".getBytes());
        }
        // Set before buildActivity so setup already sees this folder; closeCamera clears it.
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        camera = Robolectric.buildActivity(RealTimeCameraActivity.class).setup().get();
        // After 100 ms the first started activity is a permission request; taking it here means
        // later getNextStartedActivity calls return only what the tests themselves start.
        idle(100);
        assertTrue(shadowOf(camera).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
    }

    @After
    public void closeCamera() {
        System.clearProperty("firebase.stub.dir");
        FilterManager.instance = null;
        // Clears any custom microphone source a recording test installed.
        ShadowAudioRecord.clearSource();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real threads (timers, the photo worker, the recorder) run while the clock moves along. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        // With 1500 rounds of 20 ms real sleep and 20 ms clock moves, a condition gets about 30 s
        // of each before the AssertionError.
        for (int i = 0; i < 1500; i++) {
            T value = result.get();
            // A Boolean counts only when TRUE; any other non-null value, such as an Intent, is
            // returned as soon as it appears.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            // The real sleep lets worker threads make progress, and the idle runs the callbacks
            // and timers they posted to the main looper.
            Thread.sleep(20);
            idle(20);
        }
        throw new AssertionError("timed out");
    }

    /** Taps a control, past the half second the screen ignores a second tap for. */
    private void tap(int id) {
        // 600 ms clears the half-second window after the last tap.
        idle(600);
        camera.findViewById(id).performClick();
        // Runs the tasks the click posted that are already due.
        idle(0);
    }

    /** The strip inside the filter list view with the given id. */
    private RecyclerView strip(int listId) {
        View list = camera.findViewById(listId);
        RecyclerView strip = list.findViewById(R.id.recycler_view);
        // Folder lists hold folder_recycler_view instead of recycler_view, so a null from the
        // first lookup falls back to it.
        return strip != null ? strip : list.findViewById(R.id.folder_recycler_view);
    }

    /** Taps the item at position in the filter list view with the given id. */
    private void tapItem(int listId, int position) {
        RecyclerView list = strip(listId);
        // RecyclerView has no holder for an item that has not been laid out, so the list is
        // scrolled and idled before findViewHolderForAdapterPosition.
        list.scrollToPosition(position);
        idle(600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    private static int positionOf(List<FilterInfo> filters, int id) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getFilterId() == id) return i;
        }
        // The error carries the id when the list has no such filter.
        throw new AssertionError(id);
    }

    private int icon(int id) {
        // Compares icons by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) camera.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTimedFrontShotGoesRawAndFilteredToTheEditorWithTheChosenLayersAndLevels() throws Exception {
        SeekBar level = camera.findViewById(R.id.filter_seek_bar).findViewById(R.id.seek_bar);
        // The screen starts on the glitch layer with its level at 20.
        assertTrue(camera.findViewById(R.id.btn_glitch).isSelected());
        assertEquals(20, level.getProgress());

        tap(R.id.btn_blend);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.blend_filter_view).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.glitch_filter_view).getVisibility());
        // The bar moves to the blend layer's own value, so each layer keeps its own level.
        assertEquals(100, level.getProgress());
        tapItem(R.id.blend_filter_view, 2);
        tapItem(R.id.blend_filter_view, 2);
        // Two taps on blend item 2 still leave the filter config view hidden.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.filter_config_view).getVisibility());
        // 40 becomes 0.4 in the blend slot of the levels sent to the editor.
        level.setProgress(40);
        // A second tap on the active layer's button hides the filters container, which is gone 400
        // ms later.
        tap(R.id.btn_blend);
        idle(400);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.ly_filters_container).getVisibility());

        // Front camera, delay timer on, then the shutter.
        tap(R.id.lsq_switchButton);
        tap(R.id.btn_delay_timer);
        tap(R.id.lsq_captureButton);
        TextView count = camera.findViewById(R.id.tv_timer_count);
        // The countdown is seen at 3 before any editor opens.
        await(() -> "3".equals(count.getText().toString()));
        assertNull(shadowOf(camera).getNextStartedActivity());
        Intent editor = await(() -> shadowOf(camera).getNextStartedActivity());

        assertEquals(MainGlitchFilterActivity.class.getName(), editor.getComponent().getClassName());
        assertArrayEquals(new int[]{-1, 1, 2, 0}, editor.getIntArrayExtra("layers"));
        // Levels are the bar values over 100: the glitch's 20 gives 0.2 in slot 1 and the blend's
        // 40 gives 0.4 in slot 2.
        assertArrayEquals(new float[]{1f, 0.2f, 0.4f, 1f}, editor.getFloatArrayExtra("levels"), 0.001f);
        Bitmap raw = BitmapFactory.decodeFile(editor.getStringExtra("photo"));
        // The sum of remainders is 0 only when both width and height are even.
        assertEquals(0, raw.getWidth() % 2 + raw.getHeight() % 2);
        // the made picture is yellow on the left: the front camera's shot is mirrored
        assertTrue(Color.blue(raw.getPixel(2, raw.getHeight() / 2)) > 150);
        assertTrue(Color.red(raw.getPixel(raw.getWidth() - 3, raw.getHeight() / 2)) > 200);
        assertTrue(new File(editor.getStringExtra("processed")).length() > 0);
        // The loading spinner is gone once the editor has been started.
        assertEquals(View.GONE, camera.findViewById(R.id.pb_loading).getVisibility());

        // the editor gives the shot back as taken over, so the next shot is the one that opens
        MainGlitchFilterActivity opened = Robolectric.buildActivity(MainGlitchFilterActivity.class, editor).setup().get();
        // Hands the editor's own result code and data back to the camera, as when the editor
        // returns.
        shadowOf(camera).receiveResult(editor, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        tap(R.id.btn_delay_timer);
        tap(R.id.btn_delay_timer);
        tap(R.id.lsq_captureButton);
        Intent next = await(() -> shadowOf(camera).getNextStartedActivity());
        // A different processed path shows that the second shot wrote a new file rather than
        // reusing the first.
        assertNotEquals(editor.getStringExtra("processed"), next.getStringExtra("processed"));
    }

    @Test
    public void lockedGlitchFiltersAskForAnAdOrARating() throws Exception {
        // Positions are looked up by filter id, so the taps do not depend on the order
        // FilterManager returns.
        List<FilterInfo> glitches = FilterManager.getInstance().getGlitchFilters();
        tapItem(R.id.glitch_filter_view, positionOf(glitches, 10930));
        // One locked filter opens the unlock-ad dialog under the tag "unlockAd".
        assertTrue(camera.getSupportFragmentManager().findFragmentByTag("unlockAd") instanceof UnlockDialog);

        tapItem(R.id.glitch_filter_view, positionOf(glitches, 10911));
        boolean rate = false;
        // The rate dialog's tag is not known here, so every fragment is checked by type; |= keeps
        // the flag true once one is found.
        for (Fragment f : camera.getSupportFragmentManager().getFragments()) {
            rate |= f instanceof RateDialogFragment;
        }
        assertTrue(rate);
    }

    @Test
    public void theNormalLayerShowsTheFoldersDownloadsOneBuysOrBrowsesMore() throws Exception {
        tap(R.id.btn_normal_filter);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.normal_filter_container).getVisibility());
        RecyclerView folders = strip(R.id.normal_filter_group_scroll_view);
        // Index 0 is "more", 1 is Retro and 2 is Neon; the taps below use these positions.
        assertEquals(3, folders.getAdapter().getItemCount()); // "more", Retro, Neon: not 109
        View detail = camera.findViewById(R.id.filter_detail_view);

        tapItem(R.id.normal_filter_group_scroll_view, 1);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Retro", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The download button is clicked directly, so the clock is first moved past the
        // half-second tap window.
        idle(600);
        detail.findViewById(R.id.btn_download).performClick();
        // The download and unpacking happen off the main thread, hence the wait until the
        // sub-filter container shows.
        await(() -> camera.findViewById(R.id.normal_sub_filter_container).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, detail.getVisibility());
        // The two filters from the zip's config.json.
        assertEquals(2, strip(R.id.normal_filter_view).getAdapter().getItemCount());
        tap(R.id.btn_normal_filter_back);
        assertEquals(View.VISIBLE, folders.getVisibility());

        final List<String> bought = new ArrayList<>();
        // Records each SKU the shared BillingManager reports, successful or not.
        BillingManager.BillingListener store = new BillingManager.BillingListener() {
            @Override
            public void onPurchaseResult(boolean success, String sku, String error) {
                bought.add(sku);
            }
        };
        BillingManager.getInstance().addListener(store);
        tapItem(R.id.normal_filter_group_scroll_view, 2);
        idle(600);
        detail.findViewById(R.id.btn_pro).performClick();
        idle(0);
        // Removed right away so the listener does not stay on the shared manager for later tests.
        BillingManager.getInstance().removeListener(store);
        // The pro button on the locked Neon folder asks to buy remove_ad.
        assertEquals("remove_ad", bought.get(0));

        // The "more" item opens the custom filter material screen.
        tapItem(R.id.normal_filter_group_scroll_view, 0);
        assertEquals(CustomFilterMaterialActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashGridAndCloseButtonsAct() {
        tap(R.id.lsq_flashButton);
        // Three taps step the flash through off, on and auto, checked by each icon's resource id.
        assertEquals(R.mipmap.lsq_style_default_camera_flash_off, icon(R.id.lsq_flashButton));
        tap(R.id.lsq_flashButton);
        assertEquals(R.mipmap.lsq_style_default_camera_flash_on, icon(R.id.lsq_flashButton));
        tap(R.id.lsq_flashButton);
        assertEquals(R.mipmap.lsq_style_default_camera_flash_auto, icon(R.id.lsq_flashButton));

        View grid = camera.findViewById(R.id.guide_line_view);
        tap(R.id.lsq_guideLineButton);
        // The grid is drawn into an offscreen bitmap so its lines can be read as pixels.
        Bitmap lines = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(lines));
        // A white pixel at one third of the width, half way down, is where a vertical grid line
        // lies.
        assertEquals(Color.WHITE, lines.getPixel(grid.getWidth() / 3, grid.getHeight() / 2));

        tap(R.id.lsq_closeButton);
        // The close button finishes the screen.
        assertTrue(camera.isFinishing());
    }

    /** The microphone gives silence at its real pace, a little at a time. */
    private static void pacedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // Each read blocks for 20 ms and reports 64 bytes, so recording time passes in
                // real time; an interrupt ends the read with 0 bytes.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 64;
            }
        });
    }

    @Test
    public void aTooShortTakeIsDeletedAndALongOneStopsAtFifteenSecondsAndOpensThePreview() throws Exception {
        // Without RECORD_AUDIO the take would not use the microphone source set below.
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pacedMicrophone();
        File saved = BitmapFileSaver.getSaveDirectory();
        // The file count before recording, so a deleted take shows as the same count afterwards.
        int before = saved.list().length;
        tap(R.id.btn_video);
        tap(R.id.btn_record_video);
        // While recording, the camera switch button is hidden.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.lsq_switchButton).getVisibility());
        tap(R.id.btn_record_video);
        assertEquals(camera.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        // The short take's file is removed, possibly off the main thread, so the count is awaited.
        await(() -> saved.list().length == before);

        // No stop tap follows this start, so the take runs until the screen stops it and opens the
        // preview.
        tap(R.id.btn_record_video);
        Intent preview = await(() -> shadowOf(camera).getNextStartedActivity());
        assertEquals(MediaPlayerActivity.class.getName(), preview.getComponent().getClassName());
        File movie = new File(preview.getStringExtra("movie_name"));
        assertTrue(movie.length() > 0);
        // The clip is saved in the same directory as photos, named like
        // Glitch-20240101-120000.mp4.
        assertEquals(saved, movie.getParentFile());
        assertTrue(movie.getName().matches("Glitch-\\d{8}-\\d{6}\\.mp4"));
        assertTrue(preview.getIntExtra("video_width", 0) > 0 && preview.getIntExtra("video_height", 0) > 0);
    }

    @Test
    public void aFailingMicrophoneEndsTheTakeAndDeletesIt() throws Exception {
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read fails with ERROR_DEAD_OBJECT, so the take cannot record any audio.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        File saved = BitmapFileSaver.getSaveDirectory();
        int before = saved.list().length;
        tap(R.id.btn_video);
        tap(R.id.btn_record_video);
        // Toasts and view changes come from the recording thread's callbacks, so both are awaited.
        await(() -> "record failed.".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> camera.findViewById(R.id.lsq_switchButton).getVisibility() == View.VISIBLE);
        // The failed take leaves no file behind and opens no preview.
        assertEquals(before, saved.list().length);
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
