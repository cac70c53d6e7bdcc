/*
 * Robolectric tests for the text screen, in native graphics mode so text is really drawn. open
 * adds the screen over an 800 x 600 dark grey photo in a bare activity, and its listener appends
 * each result bitmap to results. click advances and drains the main looper around each tap. apply
 * taps complete and waits for a new entry in results. count and contains check for an exact colour
 * in the output.
 */
package com.velritia.collage.ui.custom.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Results are added in order, so apply returns the one at the size the list had before its
     * tap.
     */
    private final List<Bitmap> results = new ArrayList<>();
    private BaseActivity activity;

    @After
    public void tearDown() {
        System.clearProperty("firebase.stub.dir");
    }

    private void click(View view) {
        // Moves the clock on by a second first so delayed main-thread work, such as a panel
        // opening, has run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap apply() throws InterruptedException {
        int count = results.size();
        click(activity.findViewById(R.id.lsq_completeButton));
        // Waits up to about five seconds. If no new result arrives, get below throws instead of
        // returning an old picture.
        for (int i = 0; i < 500 && results.size() == count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(count);
    }

    private static long count(Bitmap picture, int color) {
        // Reads every pixel at once. An 800 x 600 result gives 480000 values, compared exactly
        // with no tolerance.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return Arrays.stream(pixels).filter(pixel -> pixel == color).count();
    }

    private static boolean contains(Bitmap picture, int color) {
        return count(picture, color) > 0;
    }

    private void open() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        TextStickerFragment fragment = TextStickerFragment.newInstance();
        fragment.setBitmap(photo);
        fragment.setResultListener((screen, result) -> results.add(result.bitmap));
        // commitNow attaches the screen at once, so its views can be found right after open
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextIsDrawnIntoThePhotoInTheChosenColourAndDownloadedFont() throws Exception {
        // Storage serves the font file of the first font of the bundled list.
        File fonts = new File(folder.getRoot(), "storage/fonts");
        fonts.mkdirs();
        // The font is copied from the test classpath into storage/fonts under the temporary root,
        // and the property then points at that root.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            Files.write(new File(fonts, "Arvo-Bold.ttf").toPath(), in.readAllBytes());
        }
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        open();
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("VHS");
        click(activity.findViewById(R.id.btn_input_complete));
        click(activity.findViewById(R.id.btn_text_color));
        // The colour tile tagged 5 is chosen, and its colour is then read back from the view, so
        // no colour value is written into the test.
        click(activity.findViewById(R.id.color_scroll_view).findViewWithTag(5));
        TextStickerComposeView stickers = activity.findViewById(R.id.lsq_text_stickerView);
        int textColor = stickers.getTextInfo().textColor;
        // The same text drawn in the default font, kept to compare with the Arvo result.
        Bitmap defaultFont = apply();

        click(activity.findViewById(R.id.btn_text_font));
        ArrayList<View> fontItems = new ArrayList<>();
        activity.findViewById(R.id.font_scroll_view).findViewsWithText(fontItems, "Arvo", View.FIND_VIEWS_WITH_TEXT);
        // Picking Arvo loads its file from the folder set up above.
        click(fontItems.get(0));
        Bitmap arvo = apply();

        assertEquals("VHS", stickers.getTextInfo().labelText);
        // The result keeps the photo's 800 px width, so text is drawn at photo resolution rather
        // than screen size.
        assertEquals(800, arvo.getWidth());
        // The corner keeps the photo's dark grey, so only the text area changes.
        assertEquals(Color.DKGRAY, arvo.getPixel(0, 0));
        assertTrue(contains(arvo, textColor));
        // Same text and colour, so a different bitmap means the font changed.
        assertFalse(arvo.sameAs(defaultFont));
    }

    @Test
    public void theTextOnTopOnScreenIsOnTopInThePhoto() throws Exception {
        open();
        TextStickerComposeView stickers = activity.findViewById(R.id.lsq_text_stickerView);
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("VHS\nVHS\nVHS");
        click(activity.findViewById(R.id.btn_input_complete));
        click(activity.findViewById(R.id.btn_text_bg_color));
        click(activity.findViewById(R.id.color_text_bg_view).findViewWithTag(5));
        // The second text is added over the lower part of the first one, on its own background.
        click(activity.findViewById(R.id.btn_text_add));
        click(activity.findViewById(R.id.color_text_bg_view).findViewWithTag(9));
        // The new text is the current one, so this reads its background colour from tile 9.
        int front = stickers.getTextInfo().pattern.bgColor;
        TextStickerView top = null;
        // Keeps the last TextStickerView child, the one drawn last and therefore on top.
        for (int i = 0; i < stickers.getChildCount(); i++) {
            if (stickers.getChildAt(i) instanceof TextStickerView) {
                top = (TextStickerView) stickers.getChildAt(i);
            }
        }

        Bitmap picture = apply();
        // Maps view coordinates to picture coordinates. For example, a 400 px wide view gives a
        // scale of 2, and a left-top corner at (10, 10) is checked at ((10 + 3) x 2, (10 + 3) x 2)
        // = (26, 26).
        float scale = picture.getWidth() / (float) stickers.getWidth();
        // The point 3 px inside the top text's corner must show that text's background colour, not
        // the lower text's.
        assertEquals(front, picture.getPixel((int) ((top.getLTpt().x + 3) * scale), (int) ((top.getLTpt().y + 3) * scale)));
    }

    @Test
    public void cancelLeavesWithoutAPicture() {
        open();
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("VHS");
        click(activity.findViewById(R.id.btn_input_complete));
        click(activity.findViewById(R.id.lsq_cancelButton));
        // Cancel delivers no picture and closes the activity.
        assertTrue(results.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
