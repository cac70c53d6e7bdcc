/*
 * Robolectric tests of the multi-photo and single-photo pickers, checking which editor or result
 * each entry point leads to and with which photos. Before each test a content provider is given
 * three PNG rows, the scanner service is bound in-process and a bare host activity is created, on
 * which the pickers' static start methods record their intents. open() builds the picker from the
 * intent last recorded and waits for the scan. The tests then tap grid cells, the album list and
 * buttons, and read the next intent the host recorded or the picker's result.
 */
package com.velritia.collage.ui.photoselector;

import static com.velritia.collage.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.ui.compose.ComposeFreePhotoesActivity;
import com.velritia.collage.ui.compose.ComposePhotoesActivity;
import com.velritia.collage.ui.custom.filter.MainGlitchFilterActivity;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.photoselector.MediaStoreScannerService;
import com.velritia.photoselector.MediaStoreScannerServiceTest;
import com.velritia.vhs.glitch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Both pickers over a gallery of three photos: All Photos shows 3 (newest), 2, 1; Camera 3, 1; Screenshots 2. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickersTest {
    /**
     * Photo ids 1 to 3 are appended to this prefix, both when registering streams and when
     * checking the ids handed on.
     */
    private static final String PHOTO = "content://media/external/images/media/";
    private Activity host;

    @Before
    public void gallery() {
        Application app = RuntimeEnvironment.getApplication();
        // Serves the rows added below under the "media" authority, so the picker's scan queries
        // reach them.
        Robolectric.setupContentProvider(MediaStoreScannerServiceTest.Gallery.class, "media");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG is encoded once; each supplier wraps a new stream over its bytes, so every
        // open of a photo URI reads from the start.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int id = 1; id <= 3; id++) {
            // Photo 2 goes to Screenshots and photos 1 and 3 to Camera; the other row values grow
            // with the id.
            MediaStoreScannerServiceTest.addRow(id, id == 2 ? "Screenshots" : "Camera", id * 1000L, id, 10, "image/png");
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(PHOTO + id),
                    () -> new ByteArrayInputStream(png.toByteArray()));
        }
        MediaStoreScannerService service = Robolectric.buildService(MediaStoreScannerService.class).create().get();
        // A bindService call for the scanner component gets this service's binder, so the scan
        // runs in the test process without the service being started separately.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaStoreScannerService.class), service.onBind(null));
        // The host is a plain activity: the intents it starts are only recorded by its shadow,
        // which open() and the asserts read.
        host = Robolectric.setupActivity(Activity.class);
    }

    /** Opens the picker that the host just started and waits for the scan to show the first album. */
    private <T extends Activity> T open(Class<T> picker) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each open consumes one start,
        // and checking the class catches an entry point that opens the wrong picker.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(picker, started).setup().get();
        // The grid is only read once the first album's name shows and the loading overlay is gone,
        // so the test polls for both.
        await(() -> "All Photos".contentEquals(text(screen, R.id.tv_collection_name))
                && screen.findViewById(R.id.ly_loading_container).getVisibility() == View.GONE);
        return screen;
    }

    private static CharSequence text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText();
    }

    private static void tapPhotos(Activity screen, int... positions) {
        GridView grid = screen.findViewById(R.id.grid_view);
        // Grid positions follow the newest-first order: 0 is photo 3, 1 is photo 2, 2 is photo 1.
        // The position also serves as the item id.
        for (int position : positions) grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Opening the album list shows its fragment and turns the arrow to 180 degrees; choosing a row
     * hides the list and turns the arrow back to 0. In these tests row 1 is Camera and row 2
     * Screenshots.
     */
    private static void chooseAlbum(Activity screen, int position) {
        screen.findViewById(R.id.ly_collection_selector).performClick();
        assertFalse(listHidden(screen));
        assertEquals(180f, screen.findViewById(R.id.img_arraw).getRotation(), 0f);
        ListView albums = screen.findViewById(R.id.lv_collections);
        albums.performItemClick(albums.getChildAt(position), position, position);
        assertTrue(listHidden(screen));
        assertEquals(0f, screen.findViewById(R.id.img_arraw).getRotation(), 0f);
    }

    /**
     * The album list's state is read from its fragment's hidden flag, not from a view's
     * visibility.
     */
    private static boolean listHidden(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container_collection).isHidden();
    }

    @Test
    public void eachEntryHandsTheChosenPhotosToItsEditorInTheOrderTapped() throws Exception {
        NewPhotoSelectorActivity.start(host);
        NewPhotoSelectorActivity picker = open(NewPhotoSelectorActivity.class);
        assertTrue(listHidden(picker));
        assertEquals(3, ((GridView) picker.findViewById(R.id.grid_view)).getAdapter().getCount());
        // Taps photos 1, 3 and 2 in that order; the strip then holds them in tap order.
        tapPhotos(picker, 2, 0, 1);
        // a tap on a chosen photo in the strip takes it out again
        ViewGroup strip = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.sv_selected_photos)).getChildAt(0);
        await(() -> strip.getChildCount() == 3);
        // Strip child 1 is photo 3, so removing it leaves photos 1 and 2 in tap order, which is
        // what the collage editor receives.
        strip.getChildAt(1).findViewById(R.id.photo_image).performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(ComposePhotoesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Arrays.asList(PHOTO + 1, PHOTO + 2), editor.getStringArrayListExtra("CollageIds"));
        // The collage path leaves the picker open under the editor.
        assertFalse(picker.isFinishing());

        NewPhotoSelectorActivity.startFromFreeCollage(host);
        // With no positions given, pickAndConfirm taps position 0, the newest photo 3.
        assertEquals(ComposeFreePhotoesActivity.class.getName(), pickAndConfirm(Arrays.asList(PHOTO + 3)).getComponent().getClassName());

        NewPhotoSelectorActivity.startFromPoster(host);
        editor = pickAndConfirm(Arrays.asList(PHOTO + 3));
        assertEquals(PosterComposeActivity.class.getName(), editor.getComponent().getClassName());
        // A poster start without a template passes no template resource.
        assertFalse(editor.hasExtra("post_resid"));

        // a poster template takes as many photos as it has cells, no more
        NewPhotoSelectorActivity.startFromPosterWithRes(host, 2, 77);
        // Taps 0, 1, 2 pick photos 3, 2, 1, but the template made for 2 photos keeps only the
        // first two; the count and resource 77 are forwarded.
        editor = pickAndConfirm(Arrays.asList(PHOTO + 3, PHOTO + 2), 0, 1, 2);
        assertEquals(PosterComposeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(77, editor.getIntExtra("post_resid", 0));
        assertEquals(2, editor.getIntExtra("post_imagecount", 0));

        NewPhotoSelectorActivity.startFromBackgroundLib(host, 55);
        editor = pickAndConfirm(Arrays.asList(PHOTO + 3));
        assertEquals(ComposePhotoesActivity.class.getName(), editor.getComponent().getClassName());
        // The background resource given at start reaches the collage editor unchanged.
        assertEquals(55, editor.getIntExtra("bgResId", 0));
    }

    /**
     * Opens the picker the host just started, taps the given positions (position 0 when none are
     * given), confirms and checks the ids passed on; the caller then checks the target and extras.
     */
    private Intent pickAndConfirm(List<String> expected, int... positions) throws InterruptedException {
        NewPhotoSelectorActivity picker = open(NewPhotoSelectorActivity.class);
        tapPhotos(picker, positions.length == 0 ? new int[]{0} : positions);
        picker.findViewById(R.id.btn_confirm).performClick();
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(expected, editor.getStringArrayListExtra("CollageIds"));
        return editor;
    }

    @Test
    public void albumSwitchesAndBackClosesTheAlbumListBeforeTheScreen() throws Exception {
        NewPhotoSelectorActivity.start(host);
        NewPhotoSelectorActivity picker = open(NewPhotoSelectorActivity.class);
        chooseAlbum(picker, 2);
        assertEquals("Screenshots", text(picker, R.id.tv_collection_name).toString());
        // Screenshots holds only photo 2, so its position 0 is photo 2.
        tapPhotos(picker, 0);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList(PHOTO + 2), shadowOf(host).getNextStartedActivity().getStringArrayListExtra("CollageIds"));

        // The list is reopened: the first back only hides it, the second finishes the picker.
        picker.findViewById(R.id.ly_collection_selector).performClick();
        picker.onBackPressed();
        assertTrue(listHidden(picker));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nextHandsTheOnePhotoToWhereThePickerWasOpenedFor() throws Exception {
        // the glitch editor (no sticker): Next shows only while a photo is chosen, and the picker stays open under it
        NewSinglePhotoSelectorActivity.startWithFunctionAndList(host, CustomTuSdkConfig.FUNCTION_DEFAULT, 0, 34);
        NewSinglePhotoSelectorActivity picker = open(NewSinglePhotoSelectorActivity.class);
        View next = picker.findViewById(R.id.btn_next);
        // Tapping the same photo twice clears the choice, which hides Next again.
        tapPhotos(picker, 1);
        assertEquals(View.VISIBLE, next.getVisibility());
        tapPhotos(picker, 1);
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The single picker keeps only the latest tap, so after 0 then 1 the choice is photo 2.
        tapPhotos(picker, 0, 1);
        next.performClick();
        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(MainGlitchFilterActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PHOTO + 2, editor.getStringExtra("photo"));
        assertFalse(picker.isFinishing());

        // a screen that asked for a result gets the photo back
        NewSinglePhotoSelectorActivity.startForResult(host, 1004);
        picker = open(NewSinglePhotoSelectorActivity.class);
        // Position 2 is photo 1; it comes back as RequestUriString with RESULT_OK and the picker
        // finishes.
        tapPhotos(picker, 2);
        picker.findViewById(R.id.btn_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(PHOTO + 1, shadowOf(picker).getResultIntent().getStringExtra("RequestUriString"));
        assertTrue(picker.isFinishing());

        // a PIP style gets the photo with its style
        NewSinglePhotoSelectorActivity.startWithComeFrom(host, 1, 9);
        picker = open(NewSinglePhotoSelectorActivity.class);
        tapPhotos(picker, 0);
        picker.findViewById(R.id.btn_next).performClick();
        editor = shadowOf(host).getNextStartedActivity();
        assertEquals(PIPStyleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(PHOTO + 3, editor.getStringExtra("photo_uri"));
        assertEquals(9, editor.getIntExtra("res_id", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void afterASaveBackClosesTheAlbumListThenGoesHome() throws Exception {
        NewSinglePhotoSelectorActivity.startGoHome(host);
        NewSinglePhotoSelectorActivity picker = open(NewSinglePhotoSelectorActivity.class);
        chooseAlbum(picker, 1);
        assertEquals("Camera", text(picker, R.id.tv_collection_name).toString());
        // Camera holds photos 1 and 3 only.
        assertEquals(2, ((GridView) picker.findViewById(R.id.grid_view)).getAdapter().getCount());
        // a tap on the dimmed space below the list closes it too
        picker.findViewById(R.id.ly_collection_selector).performClick();
        ((View) picker.findViewById(R.id.lv_collections).getParent()).performClick();
        // The list's parent is the dimmed area around it; the click on it hid the list.
        assertTrue(listHidden(picker));

        picker.findViewById(R.id.ly_collection_selector).performClick();
        // With the list open, the back button hides it first; a second press starts MainActivity
        // with CLEAR_TOP and finishes the picker.
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(listHidden(picker));
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.btn_back).performClick();
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(picker.isFinishing());
    }
}
