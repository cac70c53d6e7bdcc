/*
 * Robolectric tests of the poster editor with native graphics, so rendered pixels can be asserted.
 * open() stores poster 4001 through the package helper and PosterManager, launches the editor with
 * the photo URIs (and the poster id and count when given), and waits until there is one result
 * bitmap per photo. pixel() reads the poster's rendered image in poster pixels, while tapPoster()
 * scales poster pixels to view pixels and sends the touch through the layers above the poster. The
 * tests cover mask filling and style switching, filters on one or all photos, flipping, turning
 * and replacing a photo, stickers and text in the saved picture, back handling and empty slots.
 */
package com.velritia.collage.ui.poster.activity;

import static com.velritia.collage.Fixtures.storeFilterPack;
import static com.velritia.collage.Fixtures.await;
import static com.velritia.collage.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.text.TextStickerView;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.ui.poster.view.PosterComposeView;
import com.velritia.collage.ui.poster.view.PosterTextDecorate;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterComposeActivityTest {
    private static final int YELLOW = Color.YELLOW;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PosterComposeActivity editor;

    @After
    public void tearDown() {
        // Clears the directory set by the filter test so it cannot reach later tests.
        System.clearProperty("firebase.stub.dir");
    }

    /** A 300x200 photo file's URI, its left half one colour and its right half another. */
    private String photo(String name, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        int[] half = new int[150 * 200];
        Arrays.fill(half, left);
        // setPixels writes the left 150 columns with a row stride of 150, leaving the right 150
        // columns in the erase colour.
        bitmap.setPixels(half, 0, 150, 0, 0, 150, 200);
        File file = folder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so exact colour asserts on the decoded photo hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Opens the editor on the photos, as the picker does; resId 0 gives none. Poster 4001 is stored
     * as a download leaves it: two photos one above the other and the line "SUMMER" below them.
     */
    private void open(int resId, String... photos) throws Exception {
        File root = folder.newFolder();
        // Worked layout of 4001: mask one spans y 60 to 620 and mask two y 640 to 1200, both
        // centred on x 540, so (540, 340) and (540, 920) fall inside them and y 630 lies in the
        // 20-pixel gap; the text box spans y 1230 to 1410, centre y 1320.
        PosterMaterialActivityTest.storePackage(root, "p.zip", "{\"width\":1080,\"height\":1440,\"imageCount\":2,"
                + "\"icon\":\"icon.png\",\"masks\":[{\"x\":60,\"y\":60,\"w\":960,\"h\":560},{\"x\":60,\"y\":640,\"w\":960,\"h\":560}],"
                + "\"texts\":[{\"text\":\"SUMMER\",\"color\":\"#000000\",\"x\":60,\"y\":1230,\"w\":960,\"h\":180,\"size\":120}]}");
        TPhotoComposeInfo entry = new TPhotoComposeInfo();
        entry.resId = 4001;
        // Registers the zip the helper wrote under storage/p.zip as poster 4001.
        PosterManager.getInstance().addPoster(Files.readAllBytes(new File(root, "storage/p.zip").toPath()), entry);

        ArrayList<String> ids = new ArrayList<>(Arrays.asList(photos));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterComposeActivity.class)
                .putStringArrayListExtra("CollageIds", ids);
        if (resId != 0) {
            // The image count equals the number of photos passed, so a call with one photo opens
            // the two-slot poster with one slot empty.
            intent.putExtra("post_resid", resId).putExtra("post_imagecount", photos.length);
        }
        editor = Robolectric.buildActivity(PosterComposeActivity.class, intent).setup().get();
        // Waits until every photo has been decoded, then idles so layout and posted work finish
        // before pixels are read.
        await(() -> editor.resultBitmaps.size() == photos.length);
        idle();
    }

    private PosterComposeView poster() {
        return editor.findViewById(R.id.view_poster);
    }

    /** A pixel of the poster as it shows, in poster pixels. */
    private int pixel(int x, int y) {
        return poster().getImageResult().getPixel(x, y);
    }

    /** A tap on the poster at poster pixels (x, y), through the sticker layers above it. */
    private void tapPoster(float x, float y) {
        // Example: if the poster view is 540 wide, scale is 0.5 and poster point (270, 720)
        // becomes (135, 360) in view pixels.
        float scale = poster().getWidth() / 1080f;
        // Sent to the compose container rather than to the poster, so the sticker and text layers
        // see the touch first, as with a real tap.
        View container = editor.findViewById(R.id.compose_container);
        long time = SystemClock.uptimeMillis();
        // Down and up share one time and place, so the pair is a tap with no movement.
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * scale, y * scale, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
        idle();
    }

    private void click(View view) {
        // Idling before lets pending layout settle; idling after lets the click's effects land
        // before the asserts.
        idle();
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(editor.findViewById(id));
    }

    private int visibility(int id) {
        return editor.findViewById(id).getVisibility();
    }

    private View item(int listId, int position) {
        // The id names a wrapper whose first child is the RecyclerView; findViewByPosition gives
        // null for a position not laid out.
        RecyclerView list = (RecyclerView) ((ViewGroup) editor.findViewById(listId)).getChildAt(0);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void chosenPhotosFillThePostersMasksAndAnotherStyleLaysThemOutAgain() throws Exception {
        open(4001, photo("red", Color.RED, Color.RED), photo("blue", Color.BLUE, Color.BLUE));
        assertEquals(Color.RED, pixel(540, 340));
        assertEquals(Color.BLUE, pixel(540, 920));
        // White shows in the gap between the two masks.
        assertEquals(Color.WHITE, pixel(540, 630));

        // The strip lists the built-in poster for two photos first; it puts them side by side.
        RecyclerView styles = editor.findViewById(R.id.poster_style_scroll_view);
        click(styles.getLayoutManager().findViewByPosition(0));
        // In the built-in layout x 270 falls in the left photo and x 810 in the right one.
        assertEquals(Color.RED, pixel(270, 720));
        assertEquals(Color.BLUE, pixel(810, 720));
    }

    private static boolean grey(int color) {
        // A filtered photo is only checked for equal red, green and blue, so any grey filter
        // output passes.
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void aFilterGoesToTheSelectedPhotoOrToAllAndTheFirstRestoresThem() throws Exception {
        // Filter pack 201 (the bundled list names it) served by the Storage stand-in: origin and a lookup.
        File store = folder.newFolder("firebase");
        // The pack is written to this folder and the system property points the filter code at it.
        storeFilterPack(store);
        System.setProperty("firebase.stub.dir", store.getPath());
        // Resetting the singleton makes the next getInstance build a new manager, so no filter
        // state from earlier tests carries over.
        FilterManager.instance = null;
        // No poster named: the built-in one for two photos, side by side.
        open(0, photo("red", Color.RED, Color.RED), photo("blue", Color.BLUE, Color.BLUE));

        // Tapping the left photo selects it: the filter and photo bars show and the style strip
        // hides.
        tapPoster(270, 720);
        assertEquals(View.VISIBLE, visibility(R.id.lsq_filter_bar));
        assertEquals(View.VISIBLE, visibility(R.id.ly_photo_float_bar));
        assertEquals(View.INVISIBLE, visibility(R.id.ly_poster_styles_container));

        click(item(R.id.filter_group_scroll_view, 1));
        assertEquals(View.VISIBLE, visibility(R.id.filter_detail_view));
        click(editor.findViewById(R.id.filter_detail_view).findViewById(R.id.btn_download));
        // Polls until the downloaded pack is registered before its filters are listed.
        await(() -> FilterManager.getInstance().hasGroup(201));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.sub_filter_container));
        click(item(R.id.filter_scroll_view, 1));
        // Only the selected left photo turns grey; the right one stays blue.
        await(() -> grey(pixel(270, 720)));
        assertEquals(Color.BLUE, pixel(810, 720));

        // Empty space: no photo is selected; the same filter, reapplied from its strength bar, takes both.
        tapPoster(540, 720);
        // (540, 720) lies between the two photos, so the tap leaves nothing selected and the style
        // strip returns.
        assertEquals(View.VISIBLE, visibility(R.id.ly_poster_styles_container));
        click(R.id.btn_filter);
        click(item(R.id.filter_scroll_view, 1));
        assertEquals(View.VISIBLE, visibility(R.id.filter_config_view));
        View bar = editor.findViewById(R.id.filter_config_view).findViewById(R.id.seek_bar);
        long time = SystemClock.uptimeMillis();
        // A touch just inside the right end of the strength bar applies the filter again; with no
        // selection the right photo turns grey as well.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        await(() -> grey(pixel(810, 720)));

        // Filter position 0 puts both photos back to their original colours.
        click(item(R.id.filter_scroll_view, 0));
        assertEquals(Color.RED, pixel(270, 720));
        assertEquals(Color.BLUE, pixel(810, 720));

        // The strip's "more" tile opens the filter store; the pack it returns opens here.
        click(R.id.btn_filter_back);
        assertEquals(View.INVISIBLE, visibility(R.id.sub_filter_container));
        // Group position 0 is the more tile; it starts the filter store for a result.
        click(item(R.id.filter_group_scroll_view, 0));
        Intent filterStore = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CustomFilterMaterialActivity.class.getName(), filterStore.getComponent().getClassName());
        // Returning GroupId 201 opens that group's filters directly.
        shadowOf(editor).receiveResult(filterStore, Activity.RESULT_OK, new Intent().putExtra("GroupId", 201));
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.sub_filter_container));
    }

    @Test
    public void theSelectedPhotoIsMirroredTurnedAndReplaced() throws Exception {
        open(0, photo("halves", Color.RED, YELLOW), photo("blue", Color.BLUE, Color.BLUE));
        // The left slot shows the two-halved photo: x 100 falls in its red half and x 450 in its
        // yellow half.
        assertEquals(Color.RED, pixel(100, 720));
        assertEquals(YELLOW, pixel(450, 720));

        tapPoster(270, 720);
        click(R.id.btn_photo_flip_h);
        // The horizontal flip swaps the halves.
        assertEquals(YELLOW, pixel(100, 720));
        assertEquals(Color.RED, pixel(450, 720));
        // A quarter turn clockwise brings the left (now yellow) half to the top.
        click(R.id.btn_photo_rotate);
        // After the quarter turn the yellow half sits at the top of the slot and red at the
        // bottom.
        assertEquals(YELLOW, pixel(270, 300));
        assertEquals(Color.RED, pixel(270, 1200));
        click(R.id.btn_photo_flip_v);
        // The vertical flip then brings red back to the top; the right photo is untouched.
        assertEquals(Color.RED, pixel(270, 300));
        assertEquals(Color.BLUE, pixel(810, 720));

        tapPoster(810, 720);
        click(R.id.btn_photo_replace);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's RequestUriString result replaces only the selected right photo; the left
        // one keeps its flips and turn.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("RequestUriString", photo("green", Color.GREEN, Color.GREEN)));
        await(() -> pixel(810, 720) == Color.GREEN);
        assertEquals(Color.RED, pixel(270, 300));
    }

    private TextStickerView textSticker() {
        ViewGroup stickers = editor.findViewById(R.id.lsq_text_stickerView);
        for (int i = 0; i < stickers.getChildCount(); i++) {
            if (stickers.getChildAt(i) instanceof TextStickerView) {
                return (TextStickerView) stickers.getChildAt(i);
            }
        }
        // null when no text sticker has been added.
        return null;
    }

    /** The saved picture is a JPEG: its colours are near those drawn. */
    private static void assertNear(int expected, int actual) {
        // Example: expected (255, 0, 0) against saved (240, 5, 3) sums to 15 + 5 + 3 = 23, under
        // 30, so it passes.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }

    /**
     * Sets the field directly and confirms, without going through the keyboard.
     */
    private void type(String text) {
        ((EditText) editor.findViewById(R.id.edit_text_input)).setText(text);
        click(R.id.btn_input_complete);
    }

    @Test
    public void stickersTextsAndThePostersOwnTextAreSavedIntoThePictureShared() throws Exception {
        open(4001, photo("red", Color.RED, Color.RED), photo("blue", Color.BLUE, Color.BLUE));
        InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);

        click(R.id.btn_sticker);
        assertEquals(View.VISIBLE, visibility(R.id.lsq_sticker_bar));
        ViewPager pager = editor.findViewById(R.id.view_pager);
        ViewGroup rows = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // Adds the first sticker of the first row on the first page of the sticker pager.
        click(((ViewGroup) rows.getChildAt(0)).getChildAt(0));
        StickerComposeView stickers = editor.findViewById(R.id.view_stickerview);
        assertTrue(stickers.hasStickers());
        click(R.id.btn_sticker_close);
        assertEquals(View.INVISIBLE, visibility(R.id.lsq_sticker_bar));

        // The text tab adds a text sticker; the input button opens the keyboard for it.
        click(R.id.btn_text);
        assertEquals(View.VISIBLE, visibility(R.id.layout_text_function_view));
        click(R.id.btn_text_input);
        // The input method shadow records that the keyboard was shown.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        type("HELLO");
        assertEquals("HELLO", textSticker().getText());
        click(R.id.btn_text_close);
        assertEquals(View.INVISIBLE, visibility(R.id.layout_text_function_view));

        // The poster's own line: tapped, it takes the text panel (no text background) and the typed text.
        tapPoster(540, 1320);
        // (540, 1320) is the centre of the poster's text box, so the tap selects its text decorate
        // rather than a photo.
        assertEquals(View.VISIBLE, visibility(R.id.layout_text_function_view));
        assertFalse(editor.findViewById(R.id.btn_text_bg_color).isEnabled());
        click(R.id.btn_text_input);
        // The input field opens prefilled with the line's current text.
        assertEquals("SUMMER", ((EditText) editor.findViewById(R.id.edit_text_input)).getText().toString());
        type("WINTER");
        assertEquals("WINTER", ((PosterTextDecorate) poster().getSelectedDecorate()).getText());

        click(R.id.btn_save);
        // The share screen starts only after the save finishes, so the test polls for it.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra("KEY_SHARE_URL")).getPath());
        assertEquals(1080, saved.getWidth());
        // (540, 200) lies in the first mask, which holds the red photo.
        assertNear(Color.RED, saved.getPixel(540, 200));
        Bitmap shown = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(shown));
        // The centre of the sticker layer is compared with the centre of the saved 1080x1440
        // picture, checking that the sticker drawn there was saved.
        assertNear(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), saved.getPixel(540, 720));
        int dark = 0;
        // Scans the text box width along y 1320; the poster text is black, so any dark pixel shows
        // the line was saved.
        for (int x = 60; x < 1020; x++) {
            dark += Color.red(saved.getPixel(x, 1320)) < 100 ? 1 : 0;
        }
        assertTrue(dark > 0);
        // The save button is enabled again once saving is done.
        assertTrue(editor.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void backClosesTheFilterDetailFirstThenAsksBeforeLeaving() throws Exception {
        // Reset so the filter strip is built by a new manager.
        FilterManager.instance = null;
        open(0, photo("red", Color.RED, Color.RED));
        click(R.id.btn_filter);
        click(item(R.id.filter_group_scroll_view, 1));
        assertEquals(View.VISIBLE, visibility(R.id.filter_detail_view));
        // The first back closes the filter detail and shows no dialog.
        click(R.id.btn_back);
        assertEquals(View.INVISIBLE, visibility(R.id.filter_detail_view));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The next back asks with the save tip; its positive button leaves the editor open.
        click(R.id.btn_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.ui_save_tip), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        // The hardware back key brings the same dialog; its negative button finishes the editor.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void withFewerPhotosThanSlotsTheEmptySlotCannotBeSelectedForAFilter() throws Exception {
        // Poster 4001 has two slots but gets one photo, so only the top mask is filled.
        open(4001, photo("red", Color.RED, Color.RED));
        assertEquals(Color.RED, pixel(540, 340));
        // The empty bottom mask cannot be selected: the index stays -1 and the style strip stays
        // shown.
        tapPoster(540, 920);
        assertEquals(-1, poster().getSelectIndex());
        assertEquals(View.VISIBLE, visibility(R.id.ly_poster_styles_container));
        tapPoster(540, 340);
        assertEquals(0, poster().getSelectIndex());
    }
}
