/*
 * Robolectric tests of the multi-tool photo editor. Each test starts from a 40 x 30 gradient photo
 * added to the gallery by galleryPhoto, and the host activity is built from the intent that
 * launchAtPosition starts. Tools open from the action bar by their EditActionType tag, and the
 * fragment on top of the host's content is the tool in use. apply taps a tool's complete button,
 * checks the tool was removed and reads the editor's current bitmap. touch maps picture pixels to
 * view coordinates, and waitFor waits for work on other threads. Results are checked pixel by
 * pixel against the gradient.
 */
package com.velritia.collage.ui.tusdk.custom;

import static com.velritia.collage.Fixtures.galleryPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.service.material.BackgroundGridsManager;
import com.velritia.collage.ui.common.BaseFragment3;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMultipleFragmentTest {

    /**
     * The tests keep this bitmap to compare results with the unedited pixels.
     */
    private final Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    private FragmentNavigator.HostActivity host;
    private EditMultipleFragment editor;

    /**
     * Shares a 40 x 30 photo with the editor, as the splash screen does, and waits for it. Red
     * grows to the right, green downwards; blue alternates 100/120, a fine texture.
     */
    private void open(int entryType) throws Exception {
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                // Pixel (10, 10), for example, is rgb(40, 40, 100), because 10 + 10 is even.
                photo.setPixel(x, y, Color.rgb(x * 4, y * 4, 100 + 20 * ((x + y) & 1)));
            }
        }
        Uri uri = galleryPhoto(7, photo);
        FragmentActivity starter = Robolectric.setupActivity(FragmentActivity.class);
        EditMultipleFragment.launchAtPosition(starter, uri.toString(), entryType, 0, 0);
        Intent started = shadowOf(starter).getNextStartedActivity();
        // The host is built from the very intent launchAtPosition started, so it receives its
        // extras and opens the editor.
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

    private View find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Opens the tool bar's action on the editor's picture. */
    private BaseFragment3 openTool(EditActionType type) {
        click(((ViewGroup) find(editor, R.id.lsq_actions_wrapview)).findViewWithTag(type));
        return (BaseFragment3) top();
    }

    /** Applies the tool; the editor shows its result. */
    private Bitmap apply(Fragment tool) {
        click(find(tool, R.id.lsq_completeButton));
        assertFalse(tool.isAdded());
        return editor.getCurrentBitmap();
    }

    /** A finger at the picture's pixel (x, y) in the tool's view, which fits the picture in. */
    private void touch(Fragment tool, int action, float x, float y) {
        View view = find(tool, R.id.lsq_imageView);
        // The picture is fitted and centred. In a 1080 x 1080 view the scale is min(27, 36) = 27
        // and the top margin is (1080 - 810) / 2 = 135, so pixel (20, 15) lands at (540, 540).
        float scale = Math.min(view.getWidth() / 40f, view.getHeight() / 30f);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (view.getWidth() - 40 * scale) / 2 + x * scale,
                (view.getHeight() - 30 * scale) / 2 + y * scale, 0));
    }

    private void drag(Fragment tool, float fromX, float fromY, float toX, float toY) {
        touch(tool, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(tool, MotionEvent.ACTION_MOVE, toX, toY);
        touch(tool, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Waits, up to 10 s of real time for a busy machine, for work on other threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 seconds; the assert fails if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cropsToTheRatioWhereTheFrameWasMovedStepsBackAndForthAndSaves() throws Exception {
        open(0);
        // Fitted to the screen in the picture's ratio.
        ViewGroup.LayoutParams frame = find(editor, R.id.image_container).getLayoutParams();
        // A 40 x 30 picture has ratio 4/3; the delta allows for rounding to whole pixels.
        assertEquals(4 / 3f, frame.width / (float) frame.height, 0.02f);
        BaseFragment3 crop = openTool(EditActionType.TypeCuter);
        assertTrue(crop instanceof CropFragment);
        // 1:1 puts a 30 x 30 frame in the middle (x 5 to 35); dragged right it stops at the edge.
        ((ViewGroup) find(crop, R.id.lsq_optionsBar)).getChildAt(1).performClick();
        // Moving 8 pixels right would put the frame at x 13 to 43, but it stops at 10 to 40.
        // Column 0 of the crop is therefore photo column 10, whose red is 10 * 4.
        drag(crop, 20, 15, 28, 15);
        Bitmap cropped = apply(crop);
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertEquals(10 * 4, Color.red(cropped.getPixel(0, 0)));

        click(find(editor, R.id.lsq_step_prev));
        // Stepping back restores the 40 pixel wide photo; stepping forward redoes the crop to 30.
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 40);
        click(find(editor, R.id.lsq_step_next));
        waitFor(() -> editor.getCurrentBitmap().getWidth() == 30);
        // frame is the LayoutParams object read at the start, so the check holds as long as the
        // editor resizes the container through that same object.
        assertEquals(frame.width, frame.height);

        click(find(editor, R.id.lsq_doneButton));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Uri saved = shadowOf(host).getNextStartedActivity().getParcelableExtra("KEY_SHARE_URL");
        // The saved file is the cropped picture, still 30 wide.
        assertEquals(30, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void adjustBrightensAndDesaturatesByItsControls() throws Exception {
        open(0);
        BaseFragment3 adjust = openTool(EditActionType.TypeAdjust);
        SeekBar level = (SeekBar) find(adjust, R.id.lsq_seekBar);
        level.setProgress(125);
        ((ViewGroup) find(adjust, R.id.lsq_optionsBar)).getChildAt(2).performClick();
        level.setProgress(0);

        // Brightness +32, saturation 0: every channel is the pixel's grey plus 32.
        int pixel = apply(adjust).getPixel(10, 10);
        // Pixel (10, 10) is rgb(40, 40, 100): 11.96 + 23.48 + 11.4 = 46.84 rounds to 47, and
        // adding 32 gives 79.
        int grey = Math.round(0.299f * 40 + 0.587f * 40 + 0.114f * 100) + 32;
        assertEquals(grey, Color.red(pixel));
        assertEquals(grey, Color.blue(pixel));
    }

    @Test
    public void focusBlurKeepsTheTouchedFocusSharpAndBlursTheRest() throws Exception {
        open(0);
        BaseFragment3 focus = openTool(EditActionType.TypeFocusBlur);
        // Focus at (8, 8): (10, 6) is near enough to stay sharp, while (35, 25) is far away and
        // gets blurred.
        touch(focus, MotionEvent.ACTION_DOWN, 8, 8);

        Bitmap result = apply(focus);
        assertEquals(photo.getPixel(8, 8), result.getPixel(8, 8));
        assertEquals(photo.getPixel(10, 6), result.getPixel(10, 6));
        assertNotEquals(photo.getPixel(35, 25), result.getPixel(35, 25));
    }

    @Test
    public void smudgeDragsColoursAlongThePath() throws Exception {
        open(0);
        BaseFragment3 smudge = openTool(EditActionType.TypeSmudge);
        // The stroke runs along row 15 from x 4, where red is 16, to x 30.
        drag(smudge, 4, 15, 30, 15);

        Bitmap result = apply(smudge);
        // The darker red of the start is carried to the right; rows away from the brush stay.
        assertTrue(Color.red(result.getPixel(20, 15)) < Color.red(photo.getPixel(20, 15)));
        // Row 2 is 13 rows from the stroke, beyond the brush's reach.
        assertEquals(photo.getPixel(20, 2), result.getPixel(20, 2));
    }

    @Test
    public void mosaicPaintsSquaresWhereTheFingerWent() throws Exception {
        open(0);
        BaseFragment3 mosaic = openTool(EditActionType.TypeMosaic);
        // The stroke runs along row 14, covering the 4 x 4 squares of rows 12 to 15.
        drag(mosaic, 4, 14, 30, 14);

        Bitmap result = apply(mosaic);
        // 4 x 4 squares: the alternating blue evens out, the same in a whole square.
        assertEquals(110, Color.blue(result.getPixel(16, 12)));
        assertEquals(result.getPixel(16, 12), result.getPixel(19, 15));
        assertNotEquals(result.getPixel(16, 12), result.getPixel(20, 12));
        assertEquals(photo.getPixel(16, 2), result.getPixel(16, 2));
    }

    // The filter applied from the editor: FilterFragmentTest.
    @Test
    public void stickerAndTextOpenOnThePictureAndBackLeavesIt() throws Exception {
        open(0);
        Bitmap picture = editor.getCurrentBitmap();
        for (EditActionType type : Arrays.asList(EditActionType.TypeSticker, EditActionType.TypeText)) {
            BaseFragment3 tool = openTool(type);
            assertNotSame(editor, tool);
            // assertSame checks the tool got the editor's bitmap object itself, and back must
            // leave that same object in the editor.
            assertSame(picture, tool.getCurrentBitmap());
            host.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertFalse(tool.isAdded());
            assertSame(picture, editor.getCurrentBitmap());
        }
    }

    @Test
    public void layoutModeSavesASquareOnTheChosenColourWithTheDraggedPhotoAndKeepsVipPatternsLocked() throws Exception {
        // Home loads the background groups at start: Dots, Stripes, and Marble for VIP users.
        BackgroundGridsManager.getInstance().loadHomeConfig();
        open(0);
        click(((ViewGroup) find(editor, R.id.lsq_actions_wrapview)).findViewWithTag(EditActionType.TypeLayout));
        click(find(editor, R.id.btn_backgound));

        RecyclerView groups = find(editor, R.id.bg_group_view).findViewById(R.id.recycler_view);
        // Adapter position 3 is a VIP group: tapping it shows the unlock dialog, and the group is
        // still not loaded.
        click(groups.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.collage_bg_view));
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("unlockAd"));
        assertNull(BackgroundGridsManager.getInstance().findGroupById(1003));

        View swatch = find(editor, R.id.color_select_view).findViewWithTag(3);
        int colour = ((ColorDrawable) swatch.getBackground()).getColor();
        click(swatch);
        click(find(editor, R.id.lsq_completeButton));
        // Dragged down by an eighth of the square: 5 of its 40 pixels.
        View frame = find(editor, R.id.image_container);
        // The 40 x 30 photo is centred in the 40 pixel square, 5 rows down. The drag moves it by
        // an eighth of the frame, 5 more rows, so it starts at row 10. Saved row 7 then shows the
        // chosen colour, and saved row 30 shows photo row 20.
        int down = frame.getLayoutParams().height / 8;
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + down, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + down, 0));
        click(find(editor, R.id.lsq_doneButton));
        Intent[] share = new Intent[1];
        // The one-element array lets the lambda store the intent it peeks at for the asserts that
        // follow.
        waitFor(() -> (share[0] = shadowOf(host).peekNextStartedActivity()) != null);

        assertEquals(PhotoShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(((Uri) share[0].getParcelableExtra("KEY_SHARE_URL")).getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // Saved as JPEG: colours within a few steps.
        assertEquals(Color.red(colour), Color.red(saved.getPixel(20, 7)), 8);
        assertEquals(Color.green(colour), Color.green(saved.getPixel(20, 7)), 8);
        assertEquals(Color.green(photo.getPixel(20, 20)), Color.green(saved.getPixel(20, 30)), 8);
    }

    @Test
    public void backAsksFirstAndCancelLeaves() throws Exception {
        open(0);
        host.onBackPressed();
        // Back first shows a confirmation dialog instead of finishing the host.
        assertFalse(host.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aFilterEntryOpensTheFilterAfterLoading() throws Exception {
        open(CustomTuSdkConfig.ENTRY_FILTER);
        // The filter opens only after 300 ms of looper time, once the photo has loaded.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(top() instanceof FilterFragment);
    }
}
