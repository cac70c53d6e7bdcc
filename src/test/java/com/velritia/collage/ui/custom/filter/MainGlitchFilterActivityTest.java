/*
 * Robolectric tests for the main glitch editor, in native graphics mode so filters change real
 * pixels. A shared starter activity records the intent from each static launch method, and the
 * editor or host activity is then built from that intent. The tests drive the group, filter and
 * layer strips through tap and read the displayed photo's pixel through pixel. Some tests also set
 * the storage property, the shared filter manager or the rate and unlock config, and the after
 * step resets all three so each test starts with built-in, unlocked filters.
 */
package com.velritia.collage.ui.custom.filter;

import static com.velritia.collage.Fixtures.await;
import static com.velritia.collage.Fixtures.galleryPhoto;
import static com.velritia.collage.Fixtures.idle;
import static com.velritia.collage.Fixtures.storeFilterPack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.global.RateConfig;
import com.velritia.collage.helpr.AdUnlockManager;
import com.velritia.collage.stickers.activity.CustomStickerFragment;
import com.velritia.collage.stickers.view.StickerComposeView;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.custom.text.TextStickerFragment;
import com.velritia.collage.ui.main.RateDialogFragment;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGlitchFilterActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own starter activity and its
     * own list of started intents.
     */
    private final Activity starter = Robolectric.setupActivity(Activity.class);

    @After
    public void builtInFiltersOnly() {
        System.clearProperty("firebase.stub.dir");
        FilterManager.instance = null;
        // Empty lists of rate-locked and ad-locked filters undo what the lock test loads from
        // assets.
        RateConfig.getInstance().setRateJson("[]");
        RateConfig.getInstance().setUnlockAdJson("[]");
    }

    /** A 60 x 40 red photo as the gallery hands it to the picker. */
    private static String redPhoto() {
        return galleryPhoto(7, 60, 40, Color.RED).toString();
    }

    /**
     * FUNCTION_DEFAULT with 0 opens the plain filter editor.
     */
    private MainGlitchFilterActivity openWithPhoto() {
        MainGlitchFilterActivity.startWithPhoto(starter, redPhoto(), CustomTuSdkConfig.FUNCTION_DEFAULT, 0);
        MainGlitchFilterActivity editor = Robolectric.buildActivity(MainGlitchFilterActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();
        idle();
        return editor;
    }

    /** Lays a strip out and taps its tile at position. */
    private static void tap(View strip, int position) {
        RecyclerView list = (RecyclerView) strip;
        idle();
        // Scrolls before the forced layout so the holder at position is bound, even far along the
        // strip. The tap then reaches its item_filter child, the view that holds the click
        // handler.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_filter).performClick();
        idle();
    }

    private static int pixel(MainGlitchFilterActivity editor) {
        // Assumes the photo view holds a BitmapDrawable and reads (5, 5), a corner pixel that any
        // full-frame filter changes too.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void pickedPhotoIsFilteredSavedAndShared() throws Exception {
        MainGlitchFilterActivity editor = openWithPhoto();
        assertEquals(Color.RED, pixel(editor));

        // the group strip: the "more" tile, then Yummy, Ease and B&W; B&W's first filter after "OR"
        View groups = editor.findViewById(R.id.group_filter_view);
        // Group strip position 3 is B&W, counting the "more" tile at 0, Yummy at 1 and Ease at 2.
        // Filter strip position 1 is the first filter after "OR" at 0.
        tap(groups.findViewById(R.id.folder_recycler_view), 3);
        tap(groups.findViewById(R.id.filter_scroll_view).findViewById(R.id.recycler_view), 1);
        assertEquals(Color.rgb(76, 76, 76), pixel(editor));

        editor.findViewById(R.id.btn_save).performClick();
        Intent share = null;
        // Saving runs off the main thread, so the test polls for up to about five seconds until
        // the share activity is started.
        for (int i = 0; i < 500 && share == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        Uri saved = share.getParcelableExtra("KEY_SHARE_URL");
        // (30, 20) is the centre of the 60 x 40 photo.
        int grey = BitmapFactory.decodeFile(saved.getPath()).getPixel(30, 20);
        // The saved file is decoded again, so the red and green channels may be up to 5 away from
        // 76 instead of exact.
        assertTrue(Math.abs(Color.red(grey) - 76) < 6 && Math.abs(Color.green(grey) - 76) < 6);
    }

    @Test
    public void cameraPhotoOpensWithItsLayersAndReturnsTheProcessedPath() throws Exception {
        FilterManager filters = FilterManager.getInstance();
        // Looks up the filter at index 1 of group 123 and finds its place in the display list,
        // since the camera launch takes layer positions in that list.
        int bw1 = filters.getDisplayFilters().indexOf(filters.findGroupById(123).filters.get(1));
        MainGlitchFilterActivity.startFromCamera(starter, "/sdcard/processed.jpg", redPhoto(),
                new int[]{bw1, 0, 0, 0}, new float[]{1f, 1f, 1f, 1f});
        ShadowActivity.IntentForResult request = shadowOf(starter).getNextStartedActivityForResult();
        // The camera flow launches the editor for a result with request code 0.
        assertEquals(0, request.requestCode);
        MainGlitchFilterActivity editor = Robolectric.buildActivity(MainGlitchFilterActivity.class, request.intent).setup().get();
        idle();

        // The layer is already applied when the editor opens, with no tap.
        assertEquals(Color.rgb(76, 76, 76), pixel(editor));
        editor.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Finishing returns RESULT_OK and lists the processed camera file for deletion.
        assertEquals(new ArrayList<>(Arrays.asList("/sdcard/processed.jpg")),
                shadowOf(editor).getResultIntent().getStringArrayListExtra("DELETE_ITEMS_STRING"));
    }

    @Test
    public void packDownloadedInTheStoreFromTheMoreTileOpensInTheStripAndFilters() throws Exception {
        File firebase = Files.createTempDirectory("firebase").toFile();
        storeFilterPack(firebase);
        System.setProperty("firebase.stub.dir", firebase.getPath());
        MainGlitchFilterActivity editor = openWithPhoto();
        View groups = editor.findViewById(R.id.group_filter_view);
        // The "more" tile at group position 0 opens the store for a result, not a filter group.
        tap(groups.findViewById(R.id.folder_recycler_view), 0);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CustomFilterMaterialActivity.class.getName(), request.intent.getComponent().getClassName());

        // the store: Retro's page downloads pack 201 (its config names no icon), then Use returns it
        CustomFilterMaterialActivity store = Robolectric.buildActivity(CustomFilterMaterialActivity.class, request.intent).setup().get();
        idle();
        ((ViewGroup) store.findViewById(R.id.filter_recycle_view)).getChildAt(0).performClick();
        // Takes the pager's first child without matching titles. The comment above calls it
        // Retro's page.
        View page = ((ViewGroup) store.findViewById(R.id.filter_view_pager)).getChildAt(0);
        page.findViewById(R.id.btn_download).performClick();
        await(() -> FilterManager.getInstance().hasGroup(201));
        idle();
        page.findViewById(R.id.btn_download).performClick();
        // Feeds the store's code and intent back into the editor, which is what adds the new group
        // to its strips.
        shadowOf(editor).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();

        FilterPack retro = FilterManager.getInstance().findGroupById(201);
        // Adds one because the "more" tile comes before the first group in the strip.
        tap(groups.findViewById(R.id.folder_recycler_view), FilterManager.getInstance().getGroups().indexOf(retro) + 1);
        assertEquals(View.VISIBLE, groups.findViewById(R.id.sub_filter_container).getVisibility());
        tap(groups.findViewById(R.id.filter_scroll_view).findViewById(R.id.recycler_view), 1);
        assertEquals(Color.rgb(76, 76, 76), pixel(editor));
    }

    @Test
    public void photoPickedForAFontOpensTheTextEditorWithThatFont() throws Exception {
        // FUNCTION_TEXT_FONT opens the text screen; its last argument picks the font the test
        // expects highlighted (Arvo).
        MainGlitchFilterActivity.startWithPhoto(starter, redPhoto(), CustomTuSdkConfig.FUNCTION_TEXT_FONT, 1);
        FragmentNavigator.HostActivity host = Robolectric.buildActivity(FragmentNavigator.HostActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();
        // the editor loads the photo off the main thread, then opens its text screen
        Fragment text = null;
        for (int i = 0; i < 300 && !(text instanceof TextStickerFragment); i++) {
            Thread.sleep(10);
            // Each round also moves the main looper's clock forward 100 ms, so delayed posts run
            // as well as ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            text = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        assertTrue(text instanceof TextStickerFragment);
        ArrayList<View> arvo = new ArrayList<>();
        text.getView().findViewById(R.id.font_scroll_view).findViewsWithText(arvo, "Arvo", View.FIND_VIEWS_WITH_TEXT);
        // The selected font is marked only by its background colour, which must match the
        // selected-category colour.
        assertEquals(host.getColor(R.color.sticker_category_selected), ((ColorDrawable) arvo.get(0).getBackground()).getColor());
    }

    @Test
    public void photoPickedForAStickerOpensTheEditorWithThatStickerOnIt() throws Exception {
        // FUNCTION_DEFAULT with a non-zero last argument, 10179, opens the sticker screen with
        // that sticker on the photo.
        MainGlitchFilterActivity.startWithPhoto(starter, redPhoto(), CustomTuSdkConfig.FUNCTION_DEFAULT, 10179);
        FragmentNavigator.HostActivity host = Robolectric.buildActivity(FragmentNavigator.HostActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();
        // the editor loads the photo off the main thread, then opens its sticker screen with the sticker
        StickerComposeView[] stickers = new StickerComposeView[1];
        for (int i = 0; i < 300 && (stickers[0] == null || !stickers[0].hasStickers()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment screen = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (screen instanceof CustomStickerFragment) {
                // The sticker layer is the second child of image_container, over the photo.
                stickers[0] = (StickerComposeView) ((ViewGroup) screen.getView().findViewById(R.id.image_container)).getChildAt(1);
            }
        }
        assertTrue(stickers[0].hasStickers());
    }

    /**
     * Finds a filter's place in a list by id and fails with the id when the list does not hold it.
     */
    private static int position(ArrayList<FilterInfo> filters, int id) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getFilterId() == id) return i;
        }
        throw new AssertionError(id);
    }

    @Test
    public void lockedFiltersWaitForAnAdUnlockOrARating() {
        // Loads the bundled rate and ad unlock lists, which mark filters 10911 and 14340 as
        // locked. The after step clears them again.
        RateConfig.getInstance().setRateJson(FileUtils.readAssetText(starter, "rate_json.json"));
        RateConfig.getInstance().setUnlockAdJson(FileUtils.readAssetText(starter, "unlock_ad_json.json"));
        MainGlitchFilterActivity editor = openWithPhoto();
        ViewGroup tabs = editor.findViewById(R.id.layer_tabs);
        // One strip serves every layer tab, and its content follows the selected tab.
        View strip = editor.findViewById(R.id.layer_filter_view).findViewById(R.id.recycler_view);
        FilterManager filters = FilterManager.getInstance();

        // Tab 2 shows the light leak filters and tab 1 the glitch filters, as the lists used with
        // each tap show.
        tabs.getChildAt(2).performClick();
        tap(strip, position(filters.getLightLeakFilters(), 14340));
        // the unlock dialog waits for a reward ad, which never comes: the light leak stays off
        UnlockDialog unlock = (UnlockDialog) editor.getSupportFragmentManager().findFragmentByTag("unlockAd");
        // OK asks for a reward ad, which never arrives here, so the photo stays red.
        unlock.getView().findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(Color.RED, pixel(editor));
        // Marking 14340 unlocked by ad lets the same tap apply it straight away.
        AdUnlockManager.getInstance().addSingleFilterResAdId(14340);
        tap(strip, position(filters.getLightLeakFilters(), 14340));
        assertNotEquals(Color.RED, pixel(editor));

        tabs.getChildAt(1).performClick();
        tap(strip, position(filters.getGlitchFilters(), 10911));
        // A rate-locked filter opens the rate dialog instead of applying.
        assertTrue(editor.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RateDialogFragment));
    }
}
