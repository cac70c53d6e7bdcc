package com.velritia.collage.ui.custom.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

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
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerComposeViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("firebase.stub.dir");
    }

    private static Bitmap render(TextStickerComposeView view) {
        Bitmap picture = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        view.drawStickers(new Canvas(picture), 3f, null);
        return picture;
    }

    private static boolean contains(Bitmap picture, int color) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == color);
    }

    @Test
    public void textStickerIsDrawnInItsColoursAndTheDownloadedFont() throws Exception {
        // Storage serves the font file of the first font of the bundled list.
        File fonts = new File(folder.getRoot(), "storage/fonts");
        fonts.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            Files.write(new File(fonts, "Arvo-Bold.ttf").toPath(), in.readAllBytes());
        }
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextStickerComposeView view = new TextStickerComposeView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);

        view.addSticker();
        view.setTextStickerColor(Color.RED);
        view.setTextStickerStrokeColor(Color.BLUE);
        view.setTextStickerStrokeWidth(4);
        Bitmap defaultFont = render(view);

        TextFontScrollView fontList = new TextFontScrollView(activity, null);
        fontList.setItemClickedListener(view::setTextFontInfo);
        ArrayList<View> items = new ArrayList<>();
        fontList.findViewsWithText(items, "Arvo", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap arvo = render(view);

        assertTrue(contains(arvo, Color.RED));
        assertTrue(contains(arvo, Color.BLUE));
        assertFalse(arvo.sameAs(defaultFont));
    }
}
