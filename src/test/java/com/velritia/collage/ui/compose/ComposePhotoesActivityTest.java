/*
 * Drives the collage editor screen end to end under Robolectric and checks what it would save by
 * reading pixels of its result bitmap at points of the on-screen box. Each test makes gallery
 * photos as two-colour PNG files in a temporary folder, starts the screen with their URIs and then
 * runs the photo decodes the screen queued on the paused AsyncTask executor. Files for downloads
 * are written as plain files or zips under the folder, and the singletons that cache downloaded
 * filters and backgrounds are reset before and after each test. Every click, touch or key press is
 * followed by advancing the main looper, and work off the main thread is polled with a bounded
 * wait.
 */
package com.velritia.collage.ui.compose;

import static com.velritia.collage.Fixtures.purchasesAnswered;
import static com.velritia.collage.Fixtures.storeFilterPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.text.TextStickerComposeView;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.view.ImageCollageView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vip.VipUtils;

/**
 * Native graphics mode makes bitmaps really drawn and compressed, so getPixel and decodeFile
 * return true colours rather than blank images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposePhotoesActivityTest {

    /**
     * A fresh folder for each test, deleted after it; it holds the photos and, under storage/, the
     * files that serve() writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The screen under test, replaced on every start(), so a test that reopens the editor checks
     * only the newest instance.
     */
    private ComposePhotoesActivity activity;

    /** Downloads come from the test's folder, onto the built-in filters and no Stripes backgrounds. */
    @Before
    public void storage() {
        // Set before any test code touches downloads, so every fetch in the test reads from this
        // test's folder.
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        forgetDownloads();
    }

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
        // Reset again after the test so a filter group or the Stripes background loaded here does
        // not leak into the next test through the singletons.
        forgetDownloads();
    }

    private static void forgetDownloads() {
        // Clearing the cached instance makes the next FilterManager.getInstance() build a new
        // manager, holding only what is stored at that point.
        FilterManager.instance = null;
        // Drops the Stripes group, id 1002, that a test may have downloaded; tests then check its
        // absence or wait for it to appear.
        BackgroundGridsManager.getInstance().getGroups().remove(BackgroundGridsManager.getInstance().findGroupById(1002));
    }

    private static byte[] png(int color) {
        // A 300 x 300 image filled with one colour and compressed losslessly, used as icons,
        // patterns and sticker art.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A photo of the gallery: its left third one colour, the rest another. */
    private String photo(int left, int right) throws Exception {
        // The right colour fills the whole 300 x 300 image first, then a 100 x 300 strip of the
        // left colour is drawn over x 0 to 99.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Bitmap third = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        third.eraseColor(left);
        new Canvas(bitmap).drawBitmap(third, 0, 0, null);
        // Each call makes a new file in the folder, so two photos never share a path and the URI
        // stays readable for the test's length.
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Puts a file where the Storage stand-in serves it. */
    private void serve(String path, byte[] data) throws Exception {
        // The path is kept relative to storage/; missing parent directories such as patterns/ or
        // stickers/ are made first.
        File file = new File(folder.getRoot(), "storage/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void serveZip(String path, String[] names, byte[][] data) throws Exception {
        // Builds the archive in memory; names and data are parallel arrays and must have the same
        // length, each name becoming one entry with the bytes at the same index.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(data[i]);
            }
        }
        serve(path, zip.toByteArray());
    }

    private static void idle() {
        // Moves the main looper's clock forward 600 ms and runs everything that falls due,
        // including delayed posts and animation steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each pause, so a condition already true costs nothing;
        // otherwise it sleeps 10 ms and drains the main looper, up to 1000 times, about ten
        // seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false when the loop gives up.
        assertTrue(done.getAsBoolean());
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here rather than passing silently.
        assertTrue(view.performClick());
        idle();
    }

    private View bottom(int index) {
        // Index is the position of the button in the bottom action bar as laid out; the tests use
        // 0 to 5.
        return ((ViewGroup) activity.findViewById(R.id.ly_bottom_action)).getChildAt(index);
    }

    private View row(int listParent, int index) {
        // getChildAt only reaches rows the RecyclerView has laid out, so the index counts
        // on-screen rows, and the row's collage_bg_view is the part that takes the click.
        RecyclerView list = activity.findViewById(listParent).findViewById(R.id.recycler_view);
        return list.getChildAt(index).findViewById(R.id.collage_bg_view);
    }

    private ImageCollageView collage() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CollageFragment");
        // Null when no fragment carries that tag, as after a photo that cannot be read.
        return fragment == null ? null : (ImageCollageView) fragment.getView();
    }

    /**
     * AsyncTask work the screen submits, held in order of submission instead of running at once.
     */
    private final List<Runnable> decodes = new ArrayList<>();

    /** Decodes the photos the screen asked for, as its worker would, once the screen shows. */
    private void decode() {
        // Runs the oldest task first; tasks queued while one runs are also drained because the
        // loop checks for emptiness again each time.
        while (!decodes.isEmpty()) {
            decodes.remove(0).run();
        }
        // Lets results posted back to the main thread be delivered before the caller asserts.
        idle();
    }

    private void start(ArrayList<String> ids, int bgResId) {
        // Must come before the activity is built so the decodes it starts while setting up land in
        // the list.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposePhotoesActivity.class);
        if (ids != null) {
            intent.putStringArrayListExtra("CollageIds", ids);
        }
        if (bgResId != 0) {
            intent.putExtra("bgResId", bgResId);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the test reads them.
        activity = Robolectric.buildActivity(ComposePhotoesActivity.class, intent).setup().get();
        idle();
    }

    /** Opens the editor on photos each made of two colours: left, right, left, right... */
    private void open(int bgResId, int... colours) throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        // Colours are read in pairs, left then right; an odd count fails on the last index.
        for (int i = 0; i < colours.length; i += 2) {
            ids.add(photo(colours[i], colours[i + 1]));
        }
        start(ids, bgResId);
        decode();
    }

    /** The colour of the collage as saved, at a point of the on-screen box. */
    private int pixel(float x, float y) {
        Bitmap result = collage().createResultBitmap();
        // Maps on-screen points to the saved bitmap; for example, if the result is 2048 px wide
        // over a 304 px box, the scale is about 6.74 and (76, 152) lands near (512, 1024).
        float scale = result.getWidth() / (float) activity.collageWidth;
        return result.getPixel((int) (x * scale), (int) (y * scale));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer at the given point, dispatched straight to the collage view, so the point is
        // in the view's own coordinates.
        collage().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void opensTheChosenPhotosOnTheFirstLayoutOrSaysWhyNot() throws Exception {
        // Two solid photos, red and blue; 76 and 228 fall in the middle of each cell, and the
        // white seen at 152 is the border between them.
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        assertEquals(Color.RED, pixel(76, 152));
        assertEquals(Color.BLUE, pixel(228, 152));
        assertEquals(Color.WHITE, pixel(152, 152));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_frames_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_native_view).getVisibility());

        // Without the CollageIds extra the screen only shows the toast.
        start(null, 0);
        assertEquals("No photo to show", ShadowToast.getTextOfLatestToast());
        ArrayList<String> unreadable = new ArrayList<>();
        // The file is never created, so decoding it fails.
        unreadable.add(Uri.fromFile(new File(folder.getRoot(), "gone.jpg")).toString());
        start(unreadable, 0);
        decode();
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
        // No collage fragment is added when the only photo cannot be read.
        assertNull(collage());
    }

    @Test
    public void borderCornerLayoutStyleAndRatioReshapeTheCollage() throws Exception {
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        assertEquals(Color.RED, pixel(10, 152));
        // Border, chosen while the filters show, brings its own controls.
        click(bottom(2));
        // Both bottom actions are clicked in turn so the Border tab opens while the filter panel
        // is still showing.
        click(bottom(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handleview_container).getVisibility());
        ((SeekBar) activity.findViewById(R.id.module_seek_bar_edge)).setProgress(60);
        ((SeekBar) activity.findViewById(R.id.module_seek_bar_corner)).setProgress(90);
        // A 20 px border and a 30 px rounded corner around each photo.
        assertEquals(Color.WHITE, pixel(10, 152));
        // Red at x 25 but white at x 10 shows the border, with the red photo starting after it.
        assertEquals(Color.RED, pixel(25, 152));
        // Inside the corner's curve the point is white while (40, 40), further in, is already red.
        assertEquals(Color.WHITE, pixel(23, 23));
        assertEquals(Color.RED, pixel(40, 40));

        // The second layout stacks the photos; a new layout brings back its own 5 px border.
        click(bottom(0));
        // A second layout tapped before the list has laid out again after the first.
        row(R.id.collage_frames_view, 0).performClick();
        // Two performClicks without idling in between, so the second lands before the list has
        // laid out again after the first.
        row(R.id.collage_frames_view, 1).performClick();
        idle();
        // A proper click on the second layout, which must still apply even after the unsettled
        // taps.
        click(row(R.id.collage_frames_view, 1));
        assertEquals(Color.RED, pixel(152, 60));
        assertEquals(Color.BLUE, pixel(152, 240));
        // Red at x 10, where the wide border was white, shows that the new layout did not keep the
        // earlier border setting.
        assertEquals(Color.RED, pixel(10, 60));

        click(activity.findViewById(R.id.btn_ratio));
        click(activity.findViewById(R.id.btn_169));
        // The box keeps its 304 px width and takes 304 * 9 / 16 = 171 px of height.
        assertEquals(304, activity.findViewById(R.id.collage_layout).getLayoutParams().width);
        assertEquals(171, activity.findViewById(R.id.collage_layout).getLayoutParams().height);
        // 1152 is 2048 * 9 / 16, the result keeping a 2048 px width at 16:9.
        assertEquals(1152, collage().createResultBitmap().getHeight());
        assertEquals(Color.BLUE, pixel(152, 150));
    }

    @Test
    public void backgroundColourOrDownloadedPatternFillsTheBorderAndVipGroupStaysLocked() throws Exception {
        // The zip holds the group icon, one pattern and the pattern's icon, all solid green, so
        // any of them shows as green.
        byte[] green = png(Color.GREEN);
        serveZip("patterns/pattern_1002.zip", new String[]{"1002_icon.jpg", "stripes_1.jpg", "stripes_1_icon.jpg"},
                new byte[][]{green, green, green});
        // Loads the background groups before the screen opens, so their rows appear in the group
        // list.
        BackgroundGridsManager.getInstance().loadHomeConfig();
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        click(bottom(3));

        // Swatches are found by tag, an Integer 5 here, not by position.
        View swatch = activity.findViewById(R.id.collage_bg_color_scroll_view).findViewWithTag(5);
        click(swatch);
        // The border at the centre point takes exactly the colour drawn on the swatch.
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), pixel(152, 152));

        // The Stripes group is fetched on the first tap and opened on the next.
        click(row(R.id.collage_bg_group_view, 1));
        // The download runs off the main thread, so the test polls until the group is registered.
        await(() -> BackgroundGridsManager.getInstance().findGroupById(1002) != null);
        idle();
        click(row(R.id.collage_bg_group_view, 1));
        // The first row of the opened group is the one green pattern.
        click(row(R.id.collage_bg_scroll_view, 0));
        assertEquals(Color.GREEN, pixel(152, 152));
        // A group tapped before its list has laid out again after the pattern tap.
        row(R.id.collage_bg_scroll_view, 0).performClick();
        // As with the layouts, a group tapped before the pattern list settles must not break the
        // screen.
        row(R.id.collage_bg_group_view, 1).performClick();
        idle();

        // Marble is VIP: its tap asks for an ad, which never comes, so nothing is downloaded.
        click(row(R.id.collage_bg_group_view, 2));
        // A fragment tagged unlockAd is shown instead of a download.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("unlockAd"));
        // With no ad watched, the Marble group, id 1003, is never registered.
        assertNull(BackgroundGridsManager.getInstance().findGroupById(1003));

        // A background chosen in the library opens on the Background tab with its first pattern.
        open(1002, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collage_bg_view_panel).getVisibility());
        assertEquals(Color.GREEN, pixel(152, 152));
    }

    private View item(int list, int index) {
        // The RecyclerView is the first child of the list container; its row's item_filter view
        // takes the click.
        RecyclerView items = (RecyclerView) ((ViewGroup) activity.findViewById(list)).getChildAt(0);
        return items.getChildAt(index).findViewById(R.id.item_filter);
    }

    @Test
    public void filterGoesToTheSelectedPhotoOrToAllAndFollowsASwap() throws Exception {
        // Writes the filter pack files into the folder before the screen opens.
        storeFilterPack(folder.getRoot());
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        // The test taps the left photo twice before expecting the float bar.
        tap(76, 152);
        tap(76, 152);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_float_tool_bar).getVisibility());
        click(activity.findViewById(R.id.btn_1));
        // The "more" tile opens the filter store; the pack it hands back opens in the strip.
        click(item(R.id.filter_group_scroll_view, 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomFilterMaterialActivity.class.getName(), store.getComponent().getClassName());
        // Answers the store with GroupId 123, as if a pack had been chosen there.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("GroupId", 123));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_filter_container).getVisibility());
        // Retro is not here yet: its card downloads it, then its filters show.
        click(item(R.id.filter_group_scroll_view, 1));
        click(activity.findViewById(R.id.filter_detail_view).findViewById(R.id.btn_download));
        // The download is asynchronous; group 201 must be in the manager before its filters can be
        // clicked.
        await(() -> FilterManager.getInstance().hasGroup(201));
        idle();
        click(item(R.id.filter_scroll_view, 1));
        // Filtering runs in the background, so the test waits until the left cell is no longer
        // pure red.
        await(() -> pixel(76, 152) != Color.RED);
        // The filtered colour is kept to recognise the same photo after swaps.
        int filteredRed = pixel(76, 152);
        assertEquals(Color.BLUE, pixel(228, 152));

        // The filtered photo dragged onto the other cell: both photos and their originals change places.
        touch(MotionEvent.ACTION_DOWN, 76, 152);
        // A move between down and up makes the gesture a drag rather than a tap.
        touch(MotionEvent.ACTION_MOVE, 150, 152);
        touch(MotionEvent.ACTION_UP, 228, 152);
        // The right cell now shows the blue photo, and the left shows it unfiltered, proving the
        // filter went with the red photo.
        assertEquals(Color.BLUE, pixel(76, 152));
        assertEquals(filteredRed, pixel(228, 152));

        // Deselected, the original and then the filter go to every photo.
        tap(76, 152);
        click(bottom(2));
        // The first filter item restores each photo's original, so the blue and red photos show
        // unfiltered.
        click(item(R.id.filter_scroll_view, 0));
        assertEquals(Color.BLUE, pixel(76, 152));
        assertEquals(Color.RED, pixel(228, 152));
        click(item(R.id.filter_scroll_view, 1));
        // Filtering all photos is asynchronous; the red photo reaches the same colour it had when
        // filtered alone.
        await(() -> pixel(228, 152) == filteredRed);
        // The blue photo changed too, showing the filter reached every photo.
        assertNotEquals(Color.BLUE, pixel(76, 152));
        // The same filter again shows its strength bar.
        click(item(R.id.filter_scroll_view, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_config_view).getVisibility());
        // A photo dragged onto the other cell while its filter still runs takes the filter along.
        click(item(R.id.filter_scroll_view, 0));
        tap(228, 152);
        tap(228, 152);
        click(activity.findViewById(R.id.btn_1));
        // performClick without idling, so the filter is still running when the drag starts.
        assertTrue(item(R.id.filter_scroll_view, 1).performClick());
        touch(MotionEvent.ACTION_DOWN, 228, 152);
        touch(MotionEvent.ACTION_MOVE, 150, 152);
        touch(MotionEvent.ACTION_UP, 76, 152);
        // The filter result follows the photo to the left cell once it finishes.
        await(() -> pixel(76, 152) == filteredRed);
        assertEquals(Color.BLUE, pixel(228, 152));
    }

    @Test
    public void proButtonAsksBillingWhichAnswersUnpaid() throws Exception {
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        click(bottom(2));
        // The third group card carries a Pro button.
        click(item(R.id.filter_group_scroll_view, 2));
        View pro = activity.findViewById(R.id.filter_detail_view).findViewById(R.id.btn_pro);
        assertEquals(View.VISIBLE, pro.getVisibility());

        // The helper returns what billing answered while the click ran; the answer lists remove_ad
        // as unpaid.
        assertEquals("[remove_ad false]", purchasesAnswered(() -> click(pro)));
        assertFalse(VipUtils.isVip(activity));
        // The Pro button stays shown because no purchase was recorded.
        assertEquals(View.VISIBLE, pro.getVisibility());
    }

    @Test
    public void floatBarTurnsZoomsFlipsResetsAndReplacesTheSelectedPhoto() throws Exception {
        // The left photo is red on its left third, yellow elsewhere; in its cell the edge lies at x = 28.
        open(0, Color.RED, Color.YELLOW, Color.BLUE, Color.BLUE);
        tap(76, 152);
        tap(76, 152);
        click(activity.findViewById(R.id.btn_7));
        // After btn_7 the left edge reads yellow and x 140 reads red.
        assertEquals(Color.YELLOW, pixel(15, 152));
        assertEquals(Color.RED, pixel(140, 152));
        click(activity.findViewById(R.id.btn_5));
        assertEquals(Color.RED, pixel(23, 152));
        click(activity.findViewById(R.id.btn_3));
        click(activity.findViewById(R.id.btn_3));
        assertEquals(Color.YELLOW, pixel(23, 152));
        // btn_5 is clicked before each later step, which the checks below treat as returning the
        // photo to a known state.
        click(activity.findViewById(R.id.btn_5));
        click(activity.findViewById(R.id.btn_4));
        assertEquals(Color.RED, pixel(38, 52));
        click(activity.findViewById(R.id.btn_5));
        click(activity.findViewById(R.id.btn_2));
        assertEquals(Color.RED, pixel(77, 80));
        assertEquals(Color.YELLOW, pixel(77, 130));
        click(activity.findViewById(R.id.btn_6));
        assertEquals(Color.YELLOW, pixel(77, 80));
        assertEquals(Color.RED, pixel(77, 220));

        click(activity.findViewById(R.id.btn_8));
        // btn_8 opens the single-photo picker.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is a new all-green photo, passed as the RequestUriString extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("RequestUriString", photo(Color.GREEN, Color.GREEN)));
        // The new photo is decoded through the queued tasks like the first ones.
        decode();
        assertEquals(Color.GREEN, pixel(77, 80));
        // Only the selected photo is replaced; the other cell stays blue.
        assertEquals(Color.BLUE, pixel(228, 152));
    }

    @Test
    public void typedTextIsSavedWithTheCollageAndHandedToShare() throws Exception {
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        // Text, chosen while the stickers show, closes them.
        click(bottom(5));
        // Bottom 5 opens stickers, then bottom 4 opens text.
        click(bottom(4));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lsq_sticker_bar).getVisibility());
        click(activity.findViewById(R.id.btn_text_input));
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("VHS");
        click(activity.findViewById(R.id.btn_input_complete));
        click(activity.findViewById(R.id.btn_text_color));
        // Tag 5 picks one colour swatch; the test reads back whatever colour that gives rather
        // than assuming it.
        click(activity.findViewById(R.id.color_scroll_view).findViewWithTag(5));
        TextStickerComposeView texts = activity.findViewById(R.id.lsq_text_stickerView);
        assertEquals("VHS", texts.getTextInfo().labelText);
        int textColor = texts.getTextInfo().textColor;

        click(activity.findViewById(R.id.layout_next));
        // Saving runs off the main thread, so the share screen is awaited before it is read.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the saved file's URI under KEY_SHARE_URL.
        File saved = new File(((Uri) share.getParcelableExtra("KEY_SHARE_URL")).getPath());
        assertEquals(BitmapFileSaver.getSaveDirectory(), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is 2048 px wide whatever the on-screen box.
        assertEquals(2048, picture.getWidth());
        // JPEG changes exact values, so colours are matched with shows() rather than getPixel
        // equality.
        assertTrue(shows(picture, Color.RED));
        assertTrue(shows(picture, Color.BLUE));
        assertTrue(shows(picture, textColor));
        // The text is drawn only into the saved file; the collage's own result bitmap lacks its
        // colour.
        assertFalse(shows(collage().createResultBitmap(), textColor));
        // The Next button is usable again once saving is done.
        assertTrue(activity.findViewById(R.id.layout_next).isEnabled());
        // The temporary folder rule cleans only its own folder, so the saved file is removed here.
        saved.delete();
    }

    /** Whether a pixel of the picture is within JPEG noise of the colour. */
    private static boolean shows(Bitmap picture, int color) {
        // Reads every pixel into one array, row after row.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int p : pixels) {
            // Sums the channel differences and ignores alpha; for example, (250, 10, 5) against
            // pure red gives 5 + 10 + 5 = 20, under 24, so it matches.
            if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                    + Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
                // Stops at the first close pixel; a picture with none returns false.
                return true;
            }
        }
        return false;
    }

    private Bitmap stickers() {
        StickerComposeView view = activity.findViewById(R.id.view_stickerview);
        // A bitmap the size of the sticker view, drawn at scale 1, so view coordinates are bitmap
        // coordinates.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawStickers(new Canvas(picture), 1f, null);
        return picture;
    }

    @Test
    public void stickerIsDownloadedOrBroughtFromTheLibraryOntoTheCollage() throws Exception {
        // Both the icon and the full sticker are solid magenta.
        serve("stickers/20204_icon.png", png(Color.MAGENTA));
        serve("stickers/20204_src.png", png(Color.MAGENTA));
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        click(bottom(5));
        // The second category tab.
        click(((ViewGroup) activity.findViewById(R.id.ly_category)).getChildAt(1));
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
        // The fourth item of the first grid page is the sticker served above.
        click(((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(3));
        // The sticker is downloaded before it is added, so the test waits for it.
        await(() -> ((StickerComposeView) activity.findViewById(R.id.view_stickerview)).hasStickers());
        // The sticker sits at the view's centre point, (152, 152).
        assertEquals(Color.MAGENTA, stickers().getPixel(152, 152));
        // The downloaded copy, with its files, leads the recent stickers.
        assertTrue(new File(StickerInfoManager.getInstance().getRecentCategory().listArray.get(0).src).isFile());

        // A snapshot before the library result, compared after.
        Bitmap before = stickers();
        click(activity.findViewById(R.id.btn_more));
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerLibActivity.class.getName(), library.getComponent().getClassName());
        shadowOf(activity).receiveResult(library, Activity.RESULT_OK,
                new Intent().putExtra("group_key", 102).putExtra("rid_key", 10722));
        idle();
        // Any change in the drawn stickers shows the library's sticker was added.
        assertFalse(stickers().sameAs(before));
    }

    private void back() {
        // Only the key-down event is sent; the screen reacts to it alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        open(0, Color.RED, Color.RED, Color.BLUE, Color.BLUE);
        back();
        // The first back press hides the open panel and shows no dialog.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_action_container).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back();
        // With no panel left, back asks before leaving.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ui_save_tip), shadowOf(dialog).getMessage());
        // The positive button closes the dialog and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.layout_pre));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
