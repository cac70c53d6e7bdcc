/*
 * Drives CustomStickerFragment inside a BaseActivity over an 800 x 600 dark grey photo. open()
 * adds the fragment and records each bitmap its listener hands back in results. click moves the
 * clock on before each tap, firstSticker digs the first cell out of the bar's current pager page,
 * and waitFor polls the main looper. The tests apply a bundled sticker, download a category's
 * sticker, add a sticker chosen in StickerLibActivity and cancel. For the download, sticker files
 * are served under storage/stickers in the folder named by firebase.stub.dir.
 */
package com.velritia.collage.stickers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.view.StickerComposeView;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomStickerFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each applied picture is appended; a test that never applies leaves the list empty.
     */
    private final List<Bitmap> results = new ArrayList<>();
    private BaseActivity activity;

    @After
    public void tearDown() {
        System.clearProperty("firebase.stub.dir");
    }

    private void open() {
        // setup() takes the activity through resume, so its content view exists for the fragment.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        CustomStickerFragment fragment = CustomStickerFragment.newInstance();
        fragment.setBitmap(photo);
        fragment.setListener((screen, result) -> results.add(result.bitmap));
        // commitNow adds the fragment at once, so its views can be found right after open().
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        // One second of clock runs any delayed tasks posted so far before the tap; the idle
        // afterwards runs what the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first sticker cell of the bar's current page. */
    private View firstSticker() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Walks from the pager's first child to its first child (the rows), then to the first
        // row's first cell; this relies on that nesting in the page layout.
        ViewGroup rows = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        return ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to about 5 s; unlike FilterManagerTest.await it does not assert, and the caller
        // checks the outcome afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void builtInStickerFromTheBarIsDrawnIntoTheAppliedPhoto() throws Exception {
        open();
        // The bundled categories follow the downloaded one (the built-ins) in the bar.
        LinearLayout strip = activity.findViewById(R.id.ly_category);
        // The strip holds 4 category entries: the downloaded one, then the bundled ones.
        assertEquals(4, strip.getChildCount());

        click(firstSticker());
        click(activity.findViewById(R.id.lsq_completeButton));
        waitFor(() -> !results.isEmpty());

        Bitmap applied = results.get(0);
        // The first cell's sticker is 10722; its top-left colour is what the applied picture must
        // show.
        int stickerColor = StickerInfoManager.getInstance().findById(10722).getSrcBitmap().getPixel(0, 0);
        // The result keeps the photo's 800-px width rather than the preview's size.
        assertEquals(800, applied.getWidth());
        // The photo's centre, (400, 300), is covered by the sticker, while the corner (10, 10)
        // keeps the photo's dark grey.
        assertEquals(stickerColor, applied.getPixel(400, 300));
        assertEquals(Color.DKGRAY, applied.getPixel(10, 10));
    }

    @Test
    public void stickerOfACategoryIsDownloadedThenPutFirstInTheDownloadedOnes() throws Exception {
        open();
        File stickers = new File(folder.getRoot(), "storage/stickers");
        stickers.mkdirs();
        // The bundled image of sticker 10179 serves as both the icon and the source of sticker
        // 20201.
        try (InputStream in = activity.getAssets().open("stickers/sticker_res_10179/src.png")) {
            byte[] png = in.readAllBytes();
            Files.write(new File(stickers, "20201_icon.png").toPath(), png);
            Files.write(new File(stickers, "20201_src.png").toPath(), png);
        }
        // Set after open(), so only fetches made after this point read the served files.
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());

        LinearLayout strip = activity.findViewById(R.id.ly_category);
        // Child 1 is the first category after the downloaded one; tapping its first sticker,
        // 20201, which is not local yet, starts a download.
        click(strip.getChildAt(1));
        click(firstSticker());
        waitFor(() -> StickerInfoManager.getInstance().containsId(20201));

        assertTrue(StickerInfoManager.getInstance().containsId(20201));
        // The new download is placed at index 0 of the downloaded category.
        assertEquals(20201, StickerInfoManager.getInstance().getDownloadedCategory().listArray.get(0).resId);
    }

    @Test
    public void stickerChosenInTheLibraryIsAdded() {
        open();
        click(activity.findViewById(R.id.btn_more));
        // The library is started for a result, so the test can hand back a choice.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerLibActivity.class.getName(), started.getComponent().getClassName());

        // group_key 0 and rid_key 10179 name the chosen sticker.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("group_key", 0).putExtra("rid_key", 10179));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup preview = activity.findViewById(R.id.image_container);
        // Child 1 of the image container is the compose view that holds the placed stickers.
        assertTrue(((StickerComposeView) preview.getChildAt(1)).hasStickers());
    }

    @Test
    public void cancelLeavesWithoutAPicture() {
        open();
        click(firstSticker());
        // A sticker was picked first, yet cancelling still calls the listener with nothing and
        // finishes the activity.
        click(activity.findViewById(R.id.lsq_cancelButton));
        assertTrue(results.isEmpty());
        assertTrue(activity.isFinishing());
    }
}
