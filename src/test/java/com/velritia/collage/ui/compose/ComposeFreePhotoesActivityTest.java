/*
 * Drives the free-collage editor under Robolectric with native graphics. Photos are written as
 * solid-colour PNGs in a temporary folder, and the editor is opened through start2 or the multi
 * picker. Results are checked by reading pixels of the bitmap the collage view renders at points
 * given in collage-view coordinates. Helpers turn those coordinates into window touches, click
 * after moving the clock half a second, and click items inside panel lists. The tests cover ratio,
 * background, border, adding photos, text and stickers, saving, the tool bar, moving, turning and
 * deleting photos, back, and destruction in the background.
 */
package com.velritia.collage.ui.compose;

import static com.velritia.collage.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.fragment.app.Fragment;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.util.AppPrefs;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.view.ComposeFreeView;
import com.velritia.collage.view.FreeStyleImageView;
import com.velritia.photoselector.MediaStoreScannerService;
import com.velritia.vhs.glitch.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeFreePhotoesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so a test can take the editor through pause, stop and destroy.
     */
    private ActivityController<ComposeFreePhotoesActivity> controller;
    private ComposeFreePhotoesActivity activity;

    /** A 300 x 200 photo of one colour, as a file URI. */
    private String photo(int color) throws Exception {
        // A 3:2 photo; the crop test relies on that shape.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so exact colour comparisons on the result hold.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private ComposeFreeView collage() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("CollageFragment");
        // The fragment is missing while the editor is still loading; null lets the wait go on.
        return fragment == null ? null : (ComposeFreeView) fragment.getView();
    }

    private void open(Intent intent, int count) throws Exception {
        controller = Robolectric.buildActivity(ComposeFreePhotoesActivity.class, intent).setup();
        activity = controller.get();
        // Waits until the collage has one child per photo, meaning every photo has loaded.
        await(() -> collage() != null && collage().getChildCount() == count);
    }

    /** Opens the editor through start2 on photos of the given colours. */
    private void open(int... colors) throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (int color : colors) {
            ids.add(photo(color));
        }
        // start2 needs an activity to start from, and the intent it starts is the one that opens
        // the editor.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeFreePhotoesActivity.start2(launcher, ids);
        open(shadowOf(launcher).getNextStartedActivity(), colors.length);
    }

    private void click(View view) {
        // The clock moves half a second first, so clicks that follow one another are not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    /** The bottom bar: 0 ratio, 1 background, 2 border, 3 text, 4 sticker, 5 add. */
    private void action(int index) {
        click(((ViewGroup) activity.findViewById(R.id.ly_bottom_action)).getChildAt(index));
    }

    /** A touch on the screen at a point of the collage, which a panel may have shrunk. */
    private void touch(int action, float x, float y) {
        int[] at = new int[2];
        collage().getLocationInWindow(at);
        // A panel may scale the collage layout down, so collage coordinates are multiplied by that
        // scale and offset by the view's window position; at scale 0.8 and left 20, x = 100
        // becomes 20 + 80 = 100.
        float scale = activity.findViewById(R.id.collage_layout).getScaleX();
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x * scale, at[1] + y * scale, 0);
        // Dispatched from the decor view so the whole hierarchy's touch handling runs, as for a
        // real finger.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // With the same start and end point this is a tap.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** The colour of the saved collage at a point of the collage view. */
    private int resultAt(float x, float y) {
        Bitmap result = collage().createResultBitmap();
        // The result bitmap may be larger than the view; at 608 px over a 304 px view the scale is
        // 2, and (76, 60) reads pixel (152, 120).
        float scale = result.getWidth() / (float) collage().getWidth();
        return result.getPixel((int) (x * scale), (int) (y * scale));
    }

    private float width() {
        return collage().getWidth();
    }

    private float height() {
        return collage().getHeight();
    }

    /** F1: the multi picker's free-collage path opens the photos side by side on white. */
    @Test
    public void thePickersFreeCollagePathOpensThePhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the scanner service returns the binder of a real created service, so the
        // picker's bindService succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaStoreScannerService.class),
                Robolectric.buildService(MediaStoreScannerService.class).create().get().onBind(null));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        NewPhotoSelectorActivity.startFromFreeCollage(launcher);
        NewPhotoSelectorActivity picker = Robolectric.buildActivity(NewPhotoSelectorActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(photo(Color.RED));
        ids.add(photo(Color.BLUE));
        // The selection is handed over directly instead of through the picker's grid.
        picker.onPhotosSelected(ids);
        open(shadowOf(picker).getNextStartedActivity(), 2);

        // Red on the left quarter, blue on the right, and a white corner at (2, 2) where no photo
        // lies.
        assertEquals(Color.RED, resultAt(width() / 4, height() / 2));
        assertEquals(Color.BLUE, resultAt(width() * 3 / 4, height() / 2));
        assertEquals(Color.WHITE, resultAt(2, 2));
    }

    /** F2: a ratio shapes the collage and is kept for the next opening. */
    @Test
    public void aChosenRatioShapesTheCollageAndIsKeptForTheNextOpening() throws Exception {
        open(Color.RED);
        action(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_ratio_container).getVisibility());
        click(R.id.btn_169);

        // Checked three ways: the stored type, the view's shape (16/9 ≈ 1.78 within 0.02) and the
        // rendered bitmap (within 0.01).
        assertEquals(7, AppPrefs.getRatioType());
        assertEquals(16 / 9f, width() / height(), 0.02f);
        Bitmap result = collage().createResultBitmap();
        assertEquals(16 / 9f, result.getWidth() / (float) result.getHeight(), 0.01f);

        // A second editor opens with no ratio chosen and still takes the stored 16:9 shape.
        open(Color.RED);
        assertEquals(16 / 9f, activity.collageWidth / (float) activity.collageHeight, 0.02f);
    }

    /** Clicks the first view inside view that takes clicks. */
    private boolean clickIn(View view) {
        // Depth-first: the view itself if it has a click listener, otherwise the first child that
        // yields one; false when none does.
        if (view.hasOnClickListeners()) {
            click(view);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickIn(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the item at index of the list that the view with the given id holds. */
    private void clickItem(View root, int listId, int index) {
        // The view with listId holds one row as its first child, and index picks the item within
        // that row.
        clickIn(((ViewGroup) ((ViewGroup) root.findViewById(listId)).getChildAt(0)).getChildAt(index));
    }

    /** F3: a background colour or pattern lies under the photos and is kept in the preferences. */
    @Test
    public void aBackgroundColourOrPatternIsShownAndKept() throws Exception {
        // The bundled groups; Stripes comes from storage on its first tap.
        File zip = new File(folder.getRoot(), "storage/patterns/pattern_1002.zip");
        // Three entries named for group 1002, each an 8 x 8 green PNG, so the chosen pattern shows
        // as pure green.
        zip.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"1002_icon.jpg", "stripes_1.jpg", "stripes_1_icon.jpg"}) {
                out.putNextEntry(new ZipEntry(name));
                green.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Set before the config is loaded so storage reads come from this folder; cleared at the
        // end of the test.
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        BackgroundGridsManager manager = BackgroundGridsManager.getInstance();
        // Removing group 1002 first means its first tap must fetch the zip from storage.
        manager.getGroups().remove(manager.findGroupById(1002));
        manager.loadHomeConfig();
        open(Color.RED);
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", 0);
        action(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_container).getVisibility());

        // The sixth swatch; its colour is read after the click and compared with the corner of the
        // result.
        View swatch = ((ViewGroup) activity.findViewById(R.id.layout_color_container)).getChildAt(5);
        click(swatch);
        int color = ((ColorDrawable) swatch.getBackground()).getColor();
        assertEquals(color, resultAt(2, 2));
        // The colour is also stored under free_bg_color.
        assertEquals(color, prefs.getInt("free_bg_color", 0));

        View root = activity.getWindow().getDecorView();
        // The first tap on Stripes starts the fetch; once the group exists, the second tap opens
        // it and its first pattern is chosen.
        clickItem(root, R.id.collage_bg_group_view, 1);
        await(() -> manager.findGroupById(1002) != null);
        clickItem(root, R.id.collage_bg_group_view, 1);
        clickItem(root, R.id.collage_bg_scroll_view, 0);
        assertEquals(Color.GREEN, resultAt(2, 2));
        assertEquals("stripes_1", prefs.getString("free_bg_name", ""));
        // Choosing a pattern stores 0 as the colour; the default of -1 shows the key really was
        // written.
        assertEquals(0, prefs.getInt("free_bg_color", -1));
        System.clearProperty("firebase.stub.dir");
        // Takes the fetched group off the shared manager again so later tests start without it.
        manager.getGroups().remove(manager.findGroupById(1002));
    }

    /** F4: the border button puts a white border round the photos, and takes it away. */
    @Test
    public void theBorderButtonFramesThePhotosInWhite() throws Exception {
        open(Color.RED);
        // The photo fills 90% of the width: its left edge is at 5%.
        float edge = width() * 0.05f + 3;
        assertEquals(Color.RED, resultAt(edge, height() / 2));
        action(2);
        // With the border on, the photo's edge turns white while its centre stays red.
        assertEquals(Color.WHITE, resultAt(edge, height() / 2));
        assertEquals(Color.RED, resultAt(width() / 2, height() / 2));
        // A second press removes the border.
        action(2);
        assertEquals(Color.RED, resultAt(edge, height() / 2));
    }

    /** F7: a photo from the single picker's result is added on top, in the middle. */
    @Test
    public void aPhotoFromTheSinglePickerIsAdded() throws Exception {
        open(Color.RED, Color.BLUE);
        action(5);
        // The add button asks the single picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The result carries the new photo's URI under RequestUriString.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RequestUriString", photo(Color.GREEN)));
        await(() -> collage().getChildCount() == 3);

        assertEquals(3, activity.previewBitmaps.size());
        // The new photo lies in the middle, drawn above the other two.
        assertEquals(Color.GREEN, resultAt(width() / 2, height() / 2));
    }

    private Bitmap save() throws Exception {
        click(R.id.layout_next);
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share screen gets the saved file's Uri under KEY_SHARE_URL.
        File file = new File(((Uri) shadowOf(activity).getNextStartedActivity().getParcelableExtra("KEY_SHARE_URL")).getPath());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Deleted after decoding so saves do not pile up.
        file.delete();
        return saved;
    }

    /** How many pixels (of every fourth row and column) of a differ much from b. */
    private static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        // Only every fourth row and column is read, and a pixel counts when its channel
        // differences add up to more than 90; red against white gives 255 + 255 = 510. Both
        // bitmaps must be at least as large as a.
        for (int y = 0; y < a.getHeight(); y += 4) {
            for (int x = 0; x < a.getWidth(); x += 4) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 90) {
                    count++;
                }
            }
        }
        return count;
    }

    /** F5, F6 and F10 save: a typed text and an image sticker are drawn into the saved collage, which goes to the share screen. */
    @Test
    public void textAndAStickerAreSavedIntoTheSharedCollage() throws Exception {
        open(Color.RED);
        action(3);
        click(R.id.btn_text_input);
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("Hello");
        click(R.id.btn_input_complete);
        Bitmap withText = save();
        // More than 100 sampled points differ between the saved file and the collage view's own
        // render.
        assertTrue(differing(withText, collage().createResultBitmap()) > 100);
        // The next button is enabled again after the save, so another save can follow.
        assertTrue(activity.findViewById(R.id.layout_next).isEnabled());

        action(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lsq_sticker_bar).getVisibility());
        // Clicks the first clickable view on the sticker pager's first page.
        clickIn(((ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(0));
        // The second save differs from the first by the sticker.
        assertTrue(differing(save(), withText) > 100);
    }

    /** A save that cannot write its file opens no share screen and lets the user save again. */
    @Test
    public void aFailedSaveLetsTheUserSaveAgain() throws Exception {
        // The save path points to a regular file rather than a folder, so the editor cannot write
        // its picture there.
        BitmapFileSaver.setSavePath(folder.newFile().getPath());
        open(Color.RED);
        click(R.id.layout_next);
        // The wait ends when the next button is enabled again.
        await(() -> activity.findViewById(R.id.layout_next).isEnabled());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.avi_loading).getVisibility());
    }

    private BaseEditFragment tool() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // null when the top fragment in the content view is not an edit tool, such as after a tool
        // has completed.
        return top instanceof BaseEditFragment ? (BaseEditFragment) top : null;
    }

    /** F8: each tool of the float bar replaces the tapped photo with its result; undo and redo step through them. */
    @Test
    public void theToolsReplaceThePhotoAndUndoRedoStepThroughTheirResults() throws Exception {
        open(Color.RED);
        // Tapping the photo's centre selects it and shows the float tool bar.
        drag(width() / 2, height() / 2, width() / 2, height() / 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_float_tool_bar).getVisibility());
        FreeStyleImageView photo = (FreeStyleImageView) collage().getChildAt(0);
        // Five tools, each opened and completed in turn; btn_1 also needs a filter chosen, item 1,
        // before it completes.
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_7}) {
            Bitmap before = photo.getBitmap();
            click(id);
            if (id == R.id.btn_1) {
                clickItem(tool().getView(), R.id.filter_scroll_view, 1);
            }
            click(tool().getView().findViewById(R.id.lsq_completeButton));
            // Completing closes the tool, the photo gets a new bitmap object, and
            // previewBitmaps[0] is that same object.
            assertEquals(null, tool());
            assertNotSame(before, photo.getBitmap());
            assertSame(photo.getBitmap(), activity.previewBitmaps.get(0));
        }

        // Cropped square, the 3:2 photo loses its sides.
        float side = width() * 0.05f + 25;
        // The crop tool's second option, then complete.
        click(R.id.btn_8);
        click(((ViewGroup) tool().getView().findViewById(R.id.lsq_optionsBar)).getChildAt(1));
        click(tool().getView().findViewById(R.id.lsq_completeButton));
        assertEquals(Color.WHITE, resultAt(side, height() / 2));
        // After btn_6 the side matches the centre again, so the crop is undone; btn_5 brings it
        // back and the next btn_6 undoes it once more.
        click(R.id.btn_6);
        assertEquals(resultAt(width() / 2, height() / 2), resultAt(side, height() / 2));
        click(R.id.btn_5);
        assertEquals(Color.WHITE, resultAt(side, height() / 2));
        click(R.id.btn_6);
        // The next tool works on the photo shown, not on the crop undone.
        click(R.id.btn_3);
        click(tool().getView().findViewById(R.id.lsq_completeButton));
        // The side is not white, so btn_3 worked on the uncropped photo.
        assertNotEquals(Color.WHITE, resultAt(side, height() / 2));
        assertEquals(Color.WHITE, resultAt(width() / 2, 40));
    }

    /** F9: a photo is dragged, turned and scaled by its handle, and deleted; the lists and panels follow. */
    @Test
    public void photosAreMovedTurnedScaledAndDeleted() throws Exception {
        // 136.8 is 90% of the 152-px half, and 91.2 = 136.8 × 2 / 3 keeps the 3:2 shape.
        open(Color.RED, Color.BLUE);
        // The red photo lies centred at (76, 152), 136.8 x 91.2; the blue one at (228, 152).
        drag(76, 152, 76, 152);
        // Its corner handle, swung a quarter turn clockwise and half as far again out.
        drag(144.4f, 197.6f, 7.6f, 254.6f);
        // Turned and scaled, the photo spans x 7.6–144.4 and y 49.4–254.6: (76, 60) lies inside
        // it, and (150, 152) lies between it and the blue photo's edge at 159.6.
        assertEquals(Color.RED, resultAt(76, 60));
        assertEquals(Color.WHITE, resultAt(150, 152));
        // Moved 50 px right, the centre is (126, 152) and the photo reaches x 194.4, over the blue
        // one at 190.
        drag(76, 152, 126, 152);
        assertEquals(Color.RED, resultAt(190, 152));

        // After being dragged, the red photo is the last child, drawn above the blue one.
        FreeStyleImageView red = (FreeStyleImageView) collage().getChildAt(1);
        float[] corner = {0, 0};
        // The photo matrix maps the bitmap's (0, 0) to the photo's top-left corner in view
        // coordinates, where a tap deletes it.
        red.getPhotoMatrix().mapPoints(corner);
        drag(corner[0], corner[1], corner[0], corner[1]);
        assertEquals(1, collage().getChildCount());
        // Only the blue photo is left, first in previewBitmaps.
        assertEquals(Color.BLUE, activity.previewBitmaps.get(0).getPixel(0, 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ly_float_tool_bar).getVisibility());

        // With the ratio panel open, touch() still hits the right points through the layout's
        // scale.
        action(0);
        drag(228, 152, 228, 152);
        // The blue photo is unchanged, so its top-left corner is its centre minus half of 136.8 x
        // 91.2.
        drag(228 - 68.4f, 152 - 45.6f, 228 - 68.4f, 152 - 45.6f);
        assertEquals(0, activity.previewBitmaps.size());
        // Deleting the last photo also closes the open panel.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_panel_container).getVisibility());
    }

    private void back() {
        // A full press, down then up, is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** F10: Back closes an open panel first; then it asks, and only "yes" leaves. */
    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        open(Color.RED);
        action(0);
        // The first back closes the open panel and shows no dialog.
        back();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.action_panel_container).getVisibility());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button only closes the dialog; the editor stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && !activity.isFinishing());

        click(R.id.layout_pre);
        // From the pre button, the negative button is the one that finishes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The system may close the screen in the background with the collage still on it. */
    @Test
    public void theSystemClosesTheScreenInTheBackground() throws Exception {
        open(Color.RED);
        // Taken down without finish(), as the system does with a screen in the background.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
