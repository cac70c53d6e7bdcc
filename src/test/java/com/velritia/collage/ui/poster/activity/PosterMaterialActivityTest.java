/*
 * Robolectric tests drive the poster material screen from start to finish. Each test writes a
 * poster package or a catalogue JSON into a temporary folder, points the firebase.stub.dir
 * property at that folder, builds the activity, then selects tabs, lays out lists by hand and taps
 * cells. The static helpers run in a fixed order. A tab is selected and the main looper idled
 * before the pager's fragment is looked up. Its RecyclerView is then measured and laid out so
 * child views exist. Each tap is followed by two seconds of looper time so the work it starts can
 * finish.
 */
package com.velritia.collage.ui.poster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import com.velritia.collage.ui.common.UnlockDialog;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.poster.PosterManager;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vip.VipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterMaterialActivityTest {
    /**
     * The rule deletes this folder after each test, so packages and config files written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();

    @After
    public void tearDown() {
        // Without this, the property would outlive the test and point later test classes at a
        // folder that has already been deleted.
        System.clearProperty("firebase.stub.dir");
    }

    /** A poster package in the Storage stand-in's folder: its layout (config.json) and a 30x40 icon. */
    static void storePackage(File root, String path, String config) throws Exception {
        // The zip lands under root/storage, so "posters/poster_2001.zip" becomes
        // root/storage/posters/poster_2001.zip. The parent folders are created first because
        // FileOutputStream does not create missing directories.
        File zip = new File(root, "storage/" + path);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(config.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("icon.png"));
            // The icon's 30 pixel width lets the first test tell the downloaded icon apart on the
            // cell once the download is done.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view of page index, once its tab is selected. */
    static View page(PosterMaterialActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // Selecting a tab only schedules the page change; idling lets the pager attach the page's
        // fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's naming: "android:switcher:", the pager's view id,
        // a colon, then the page position.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.lib_view_page + ":" + index).getView();
        // The list gets no layout pass by itself here; without this, getChildAt would return null.
        layout(page.findViewById(R.id.recycler_view));
        return page;
    }

    static void layout(RecyclerView list) {
        // A 4000 pixel height leaves room for every row of these short catalogues, so each cell
        // the tests read by child index gets created.
        layout(list, 4000);
    }

    static void layout(RecyclerView list, int height) {
        // Both specs are EXACTLY, so the list takes 1080 by height whatever its layout params say.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    static void tap(View cell) {
        cell.findViewById(R.id.iv_poster).performClick();
        // Two seconds of looper time let delayed work started by the click run, such as the
        // download and the switch to the photo picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void recommendedFreePosterDownloadsThenOpensThePickerForItsPhotos() throws Exception {
        // The layout declares a 1080 x 1440 poster with two 960 x 600 masks stacked vertically;
        // after the download the test expects two masks.
        storePackage(firebase.getRoot(), "posters/poster_2001.zip",
                "{\"width\":1080,\"height\":1440,\"imageCount\":2,\"icon\":\"icon.png\",\"masks\":["
                        + "{\"x\":60,\"y\":60,\"w\":960,\"h\":600},{\"x\":60,\"y\":720,\"w\":960,\"h\":600}]}");
        // The property is set before the activity is built, so the activity's first reads already
        // use this folder.
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        PosterMaterialActivity activity = Robolectric.setupActivity(PosterMaterialActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.recommend), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.main_poster), tabs.getTabAt(1).getText().toString());

        // The bundled catalogue: four posters, the free "Duo" (2001) first with its download badge.
        RecyclerView list = page(activity, 0).findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        View duo = list.getChildAt(0);
        assertEquals(View.VISIBLE, duo.findViewById(R.id.iv_badge).getVisibility());
        // Before any tap, the manager holds no downloaded info for poster 2001.
        assertNull(PosterManager.getInstance().getDownloadedInfo(2001));

        // The first tap on an undownloaded poster downloads it; a second tap, after the list is
        // laid out again, opens the picker.
        tap(duo);
        assertEquals(2, PosterManager.getInstance().getDownloadedInfo(2001).masks.size());
        // The cell is rebound after the download, and laying out again brings in the hidden badge
        // and the 30 pixel icon from the package.
        layout(list);
        duo = list.getChildAt(0);
        assertEquals(View.INVISIBLE, duo.findViewById(R.id.iv_badge).getVisibility());
        assertEquals(30, ((ImageView) duo.findViewById(R.id.iv_poster)).getDrawable().getIntrinsicWidth());

        tap(duo);
        // The picker intent carries the poster's resId, 2001, and the imageCount of 2 taken from
        // its config.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("poster_with_res", picker.getStringExtra("ComeFrom"));
        assertEquals(2, picker.getIntExtra("Poster_ImageCount", 0));
        assertEquals(2001, picker.getIntExtra("Poster_ResId", 0));
    }

    /** A pull: the layout hands it to its listener once the spinner's animation ends, which is not drawn here. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // getDeclaredField throws NoSuchFieldException if SwipeRefreshLayout has no private field
        // named mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int badge(View cell) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so a badge is
        // identified by its mipmap instead of its pixels.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_badge)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void postersTabSectionsByPhotoCountKeepsAVipPosterLockedUntilAPurchase() throws Exception {
        File config = new File(firebase.newFolder("config"), "json_poster_material");
        // %1$d reuses the first argument in zipUrl, so resId 3001 gives "posters/p3001.zip". The
        // other placeholders take isVip and imageCount in order.
        String entry = "{\"resId\":%d,\"icon\":\"\",\"isVip\":%b,\"zipUrl\":\"posters/p%1$d.zip\",\"imageCount\":%d,\"width\":1080,\"height\":1080}";
        String posters = String.format(entry, 3001, false, 1) + "," + String.format(entry, 3002, true, 3);
        Files.write(config.toPath(), ("[{\"magsArray\":[" + posters + "]}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        PosterMaterialActivity activity = Robolectric.setupActivity(PosterMaterialActivity.class);

        // Nine sections, each a header, holding the two posters under "1 Photo" and "3 Photos".
        View page = page(activity, 1);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Nine headers plus two posters make 11: the "1 Photo" header at 0, poster 3001 at 1, the
        // next header at 2, "3 Photos" at 3 and poster 3002 at 4.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("3 Photos", ((TextView) list.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());
        View vip = list.getChildAt(4);
        assertEquals(R.mipmap.gr_lock, badge(vip));

        // A refresh reads the remote list again: a poster for 9 photos appears.
        posters += "," + String.format(entry, 3003, false, 9);
        Files.write(config.toPath(), ("[{\"magsArray\":[" + posters + "]}]").getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        pull(refresh);
        assertEquals(12, list.getAdapter().getItemCount());
        layout(list);
        assertFalse(refresh.isRefreshing());

        // Tapping tab "3" brings its section to the top and marks the tab.
        LinearLayout strip = activity.findViewById(R.id.tab_container);
        // The strip holds one tab for each of the nine sections.
        assertEquals(9, strip.getChildCount());
        // At 150 pixels tall only a few rows fit, so a jump to a section changes the first visible
        // position. The second layout applies the scroll the click requested, which brings
        // position 3, the "3 Photos" header, to the top.
        layout(list, 150);
        strip.getChildAt(2).performClick();
        layout(list, 150);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // The VIP poster asks for an unlock; the ad never comes, so nothing is downloaded.
        strip.getChildAt(0).performClick();
        layout(list);
        vip = list.getChildAt(4);
        tap(vip);
        UnlockDialog dialog = (UnlockDialog) activity.getSupportFragmentManager().findFragmentByTag("adlock");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // Five seconds pass with no ad shown, so nothing is downloaded and the progress view stays
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(PosterManager.getInstance().getDownloadedInfo(3002));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ly_progress).getVisibility());

        // A purchase (the VIP flag, then its event) closes the dialog and unlocks the cell.
        VipUtils.setVipState(activity, 1);
        RxBus.getInstance().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("adlock"));
        // The badge changes from gr_lock to gr_download: the poster is unlocked but still not
        // downloaded.
        assertEquals(R.mipmap.gr_download, badge(list.getChildAt(4)));
    }
}
