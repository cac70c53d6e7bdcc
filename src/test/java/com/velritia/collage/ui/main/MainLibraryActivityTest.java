/*
 * Checks the library screen, a ViewPager of four tabs, against a sticker configuration and image
 * files that the test writes into a temporary folder. A system property points the stubbed remote
 * storage at that folder and is cleared after each test, so later tests run without it. The
 * helpers switch the pager to a tab, lay out its list at a fixed 1080 by 1920 so RecyclerView
 * creates its rows, and read or click a row's download button. Using a group starts a photo picker
 * with the group's ids as extras, and the second test opens the screen through its start helper to
 * check tab and page selection.
 */
package com.velritia.collage.ui.main;

import static com.velritia.collage.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainLibraryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    /** The tabs of filters and fonts are their owners' tests (CustomFilterMaterialFragmentTest, FontLibFragmentTest). */
    private static RecyclerView list(ViewPager pager, int page) {
        // Switching without smooth scroll and then idling lets the page's fragment be created and
        // get a view before it is queried.
        pager.setCurrentItem(page, false);
        idle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.filter_recycle_view);
        // Without an exact measure and layout pass, RecyclerView has no size and binds no rows, so
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The label on a row's button shows the group's state, one of use, rate to unlock, unlock or
     * download.
     */
    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_download)).getText().toString();
    }

    /**
     * Idles after the click so posted navigation or dialogs run before the caller checks the
     * result.
     */
    private static void click(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.btn_download).performClick();
        idle();
    }

    @Test
    public void stickerAndBackgroundTabsListTheirGroupsDownloadAndUseOpensThePicker() throws Exception {
        // Remote stickers: one of built-in stickers, one to rate, one for VIP users, one to download
        // (ids no other test downloads: the sticker store outlives a test).
        File config = new File(folder.getRoot(), "config/home_sticker_config_glitch");
        // The config goes under config/ in the stub folder with the name the screen fetches. Its
        // four groups cover a built-in group, a rate-to-unlock group, a VIP group and a
        // downloadable group, in that order.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("[{\"groupId\":101,\"groupName\":\"Built-in\",\"items\":[{\"resId\":10179}]},"
                + "{\"groupId\":102,\"groupName\":\"Rate\",\"needReviewing\":true,\"items\":[{\"resId\":90001}]},"
                + "{\"groupId\":103,\"groupName\":\"VHS\",\"isVip\":true,\"items\":[{\"resId\":90002}]},"
                + "{\"groupId\":104,\"groupName\":\"Neon\",\"items\":[{\"resId\":90003}]}]").getBytes());
        // The downloadable group's source and icon files are copies of a bundled sticker image,
        // named with the id prefix 90003 under storage/stickers.
        File sticker = new File(folder.getRoot(), "storage/stickers/90003_src.png");
        sticker.getParentFile().mkdirs();
        try (InputStream png = RuntimeEnvironment.getApplication().getAssets().open("stickers/sticker_res_10179/src.png")) {
            Files.copy(png, sticker.toPath());
        }
        Files.copy(sticker.toPath(), new File(sticker.getParentFile(), "90003_icon.png").toPath());
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());

        MainLibraryActivity lib = Robolectric.setupActivity(MainLibraryActivity.class);
        idle();
        TabLayout tabs = lib.findViewById(R.id.tl_tab);
        // The screen has four tabs, and the third one (index 2) is backgrounds.
        assertEquals(4, tabs.getTabCount());
        assertEquals(lib.getString(R.string.lib_bg), tabs.getTabAt(2).getText().toString());

        ViewPager pager = lib.findViewById(R.id.view_pager);
        RecyclerView stickers = list(pager, 0);
        assertEquals(4, stickers.getChildCount());
        // Rows follow the config order, so row 0 is group 101 with resource 10179, which is why
        // the picker receives exactly those two ids.
        assertEquals(lib.getString(R.string.use), label(stickers, 0));
        assertEquals(lib.getString(R.string.rate_to_unlock), label(stickers, 1));
        assertEquals(lib.getString(R.string.unlock_ad), label(stickers, 2));
        assertEquals(lib.getString(R.string.download), label(stickers, 3));
        click(stickers, 0);
        Intent picker = shadowOf(lib).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(10179, picker.getIntExtra("key_ResId", 0));
        assertEquals(101, picker.getIntExtra("key_ListId", 0));

        // The last group downloads on its page.
        click(stickers, 3);
        // Clicking the row opens the group pages in a nested pager, and the Neon page is found by
        // its shown name rather than by child index.
        ViewGroup pages = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.filter_view_pager);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("Neon".equals(((TextView) pages.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                pages.getChildAt(i).findViewById(R.id.btn_download).performClick();
            }
        }
        // The download finishes off the main thread, so the loop polls the sticker store up to 500
        // times, 20 ms apart (about 10 s). It idles the looper between polls and stops once id
        // 90003 is registered.
        for (int i = 0; i < 500 && !StickerInfoManager.getInstance().containsId(90003); i++) {
            Thread.sleep(20);
            idle();
        }
        // Calling list() again lays the list out once more, so the row rebinds and shows the
        // updated label.
        assertEquals(lib.getString(R.string.use), label(list(pager, 0), 3));

        // The backgrounds tab needs no config from the test. Its first group already shows use and
        // opens the multi-photo picker, marked as coming from the background library, with
        // resource 1001.
        RecyclerView backgrounds = list(pager, 2);
        assertEquals(lib.getString(R.string.use), label(backgrounds, 0));
        click(backgrounds, 0);
        picker = shadowOf(lib).getNextStartedActivity();
        assertEquals(NewPhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("background_lib", picker.getStringExtra("ComeFrom"));
        assertEquals(1001, picker.getIntExtra("Bg_ResId", 0));
    }

    @Test
    public void openedAtABackgroundGroupShowsItsTabAndItsPage() {
        Activity home = Robolectric.setupActivity(Activity.class);
        // Starting with type 3 and resource 1002 selects tab index 2 and page 1 of that tab's
        // inner pager, as the asserts below check.
        MainLibraryActivity.startWithTypeAndRid(home, 3, 1002);
        ActivityController<MainLibraryActivity> controller = Robolectric.buildActivity(MainLibraryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MainLibraryActivity lib = controller.get();
        idle();
        ViewPager tabs = lib.findViewById(R.id.view_pager);
        assertEquals(2, tabs.getCurrentItem());
        ViewPager page = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(2).getView().findViewById(R.id.filter_view_pager);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(1, page.getCurrentItem());

        // A tab the user then chooses stays when the screen comes back.
        tabs.setCurrentItem(0, false);
        // A pause and resume must not reapply the type from the start intent, so the tab chosen by
        // hand is still selected afterwards.
        controller.pause().resume();
        assertEquals(0, tabs.getCurrentItem());
    }
}
