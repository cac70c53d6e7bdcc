/*
 * Robolectric tests for the filter store screen. The set-up puts one downloadable pack in a
 * temporary folder, writes an edited copy of the bundled filter config beside it, points the
 * storage system property at that folder, and builds the activity from it. Every test goes through
 * openPage from a list row to that pack's page in the pager. Each test then checks visibility,
 * labels, the shared filter manager or the activity result. The after step clears the property so
 * that later tests in the same run do not read this folder.
 */
package com.velritia.collage.ui.custom.filter;

import static com.velritia.collage.Fixtures.storeFilterPack;
import static com.velritia.collage.Fixtures.await;
import static com.velritia.collage.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.event.AppEvent;
import com.velritia.collage.event.RxBus;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.cache.StringSerializer;
import com.velritia.vhs.glitch.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class CustomFilterMaterialActivityTest {
    /**
     * Built afresh by the set-up before each test, so no state carries from one test to the next.
     */
    private Activity activity;

    /**
     * The Storage stand-in serves pack 201 from a folder: its config and one lookup image; remote
     * config lists the bundled packs but the last.
     */
    @Before
    public void openStore() throws Exception {
        File dir = Files.createTempDirectory("firebase").toFile();
        storeFilterPack(dir);
        // Reads the bundled config from the working directory, so the tests must run from the
        // module root.
        JSONObject remote = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/json_filters_config.json").toPath())));
        // Removes the entry at index 2 of "groups" before the copy is written out.
        remote.getJSONArray("groups").remove(2);
        new File(dir, "config").mkdirs();
        // The copy goes under config/ in the same folder the property points at, and it is written
        // before the activity is built.
        Files.write(new File(dir, "config/json_filters_config_glitch").toPath(), remote.toString().getBytes());
        System.setProperty("firebase.stub.dir", dir.getPath());
        // Clears the shared manager so the next getInstance call starts with none, rather than
        // reusing one that an earlier test loaded with other groups.
        FilterManager.instance = null;
        activity = Robolectric.buildActivity(CustomFilterMaterialActivity.class).setup().get();
        // Runs the work posted during set-up, so the list of packs is filled before any test
        // counts or clicks its rows.
        idle();
    }

    @After
    public void offline() {
        // Without this, a later test that expects only built-in filters would still find the pack
        // folder through the property.
        System.clearProperty("firebase.stub.dir");
    }

    /** Taps the pack's row in the list and returns its page in the pager. */
    private View openPage(int row, String title) {
        // getChildAt reads a laid-out child, so row must be a row the list has already bound on
        // screen.
        RecyclerView list = activity.findViewById(R.id.filter_recycle_view);
        list.getChildAt(row).performClick();
        idle();
        ViewGroup pager = activity.findViewById(R.id.filter_view_pager);
        // The pager only shows after a row is tapped, so this also checks that the tap opened it.
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Pages are matched by their title because the pager's children need not be in adapter
        // order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString())) {
                return page;
            }
        }
        // Fails with the title when no page carries it, for example when the pager has not built
        // that page.
        throw new AssertionError(title);
    }

    @Test
    public void downloadedPackIsStoredAndUseReturnsItsGroupId() throws Exception {
        // Two rows: Retro at 0 and, as the locked-pack test uses it, Neon at 1.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.filter_recycle_view)).getAdapter().getItemCount());
        View page = openPage(0, "Retro");
        page.findViewById(R.id.btn_download).performClick();
        // The download finishes off the main thread, so the test polls the manager for group 201
        // before it idles the UI.
        await(() -> FilterManager.getInstance().hasGroup(201));
        idle();

        assertEquals(EResType.NETWORK, FilterManager.getInstance().findGroupById(201).resType);
        // The lookup path of the pack's filter at index 1 must point at a real file, which shows
        // the image was written to disk and not only listed.
        assertTrue(new File(FilterManager.getInstance().findGroupById(201).filters.get(1).getCommonFilterInfo().lookupPath).isFile());
        assertEquals("Use", ((TextView) page.findViewById(R.id.tv_download)).getText().toString());
        // String.valueOf turns a null cache entry into "null", so the wait keeps polling instead
        // of throwing before the entry is written.
        await(() -> String.valueOf(FilterManager.getInstance().getCache().get("filtersAchievement", new StringSerializer())).contains("\"id\":201"));

        // The same button now reads "Use", and tapping it closes the store with the chosen group.
        page.findViewById(R.id.btn_download).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(201, shadowOf(activity).getResultIntent().getIntExtra("GroupId", -1));
    }

    /** The arrows page through the packs, each shown only while it has a page to go to. */
    @Test
    public void theArrowsPageThroughThePacks() {
        openPage(0, "Retro");
        View left = activity.findViewById(R.id.btn_left);
        View right = activity.findViewById(R.id.btn_right);
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // Right is visible on the first page and hidden on the second, so the store shows exactly
        // two pages.
        right.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.filter_view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // Back leaves the second page, and the left arrow hides again.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, left.getVisibility());
    }

    @Test
    public void lockedPackShowsUnlockOverDownloadUntilVip() {
        View page = openPage(1, "Neon");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_rate).getVisibility());
        assertEquals("Unlock", ((TextView) page.findViewById(R.id.tv_rate)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_pro).getVisibility());

        // The VIP flag is set before the event is posted, so the page reads the new state when it
        // handles the event.
        VipUtils.setVipState(activity, 1);
        RxBus.getDefault().post(new AppEvent("APP_EVENT_PURCHASE_REMOVE_AD"));

        // The checks follow the post without an idle, so the page must update while the post call
        // is still running.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_rate).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_pro).getVisibility());
    }
}
