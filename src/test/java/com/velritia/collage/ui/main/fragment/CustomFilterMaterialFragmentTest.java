/*
 * Exercises the filter tab, index 1 of the library screen. The first test registers a filter pack
 * in the FilterManager singleton before the screen is built, so the tab lists that pack first and
 * marks it usable. The singleton is reset after each test. The second test opens a locked pack's
 * page and checks that its pro button asks billing, which answers unpaid, and that the button
 * stays visible. Both tests lay the list out at a fixed size so its rows exist.
 */
package com.velritia.collage.ui.main.fragment;

import static com.velritia.collage.Fixtures.purchasesAnswered;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.filter.FilterInfo;
import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.ui.main.MainLibraryActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFilterMaterialFragmentTest {

    @After
    public void builtInFiltersOnly() {
        // Resets the singleton that the first test changes, so the added pack does not carry into
        // other tests.
        FilterManager.instance = null;
    }

    @Test
    public void downloadedPackOfTheFilterTabIsUsedOnAPickedPhoto() {
        // Pack 201 has a single filter. It is listed first as Retro with a use label, and using it
        // passes 201 as the list id.
        FilterPack retro = new FilterPack();
        retro.id = 201;
        retro.filters.add(new FilterInfo());
        FilterManager.getInstance().addGroup(retro);

        MainLibraryActivity lib = Robolectric.setupActivity(MainLibraryActivity.class);
        ViewPager pager = lib.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packs = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.filter_recycle_view);
        // An exact measure and layout are needed before RecyclerView binds any rows that can be
        // read.
        packs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        packs.layout(0, 0, 1080, 1920);
        // There are three rows: the added pack, followed by two others, the first of which (row 1)
        // is still to download.
        assertEquals(3, packs.getChildCount());
        assertEquals("Retro", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(lib.getString(R.string.use), ((TextView) packs.getChildAt(0).findViewById(R.id.tv_download)).getText().toString());
        assertEquals(lib.getString(R.string.download), ((TextView) packs.getChildAt(1).findViewById(R.id.tv_download)).getText().toString());

        packs.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent picker = shadowOf(lib).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(201, picker.getIntExtra("key_ListId", 0));
    }

    @Test
    public void proOnALockedPackAsksBillingWhichAnswersUnpaid() {
        MainLibraryActivity lib = Robolectric.setupActivity(MainLibraryActivity.class);
        ViewPager pager = lib.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ((RecyclerView) tab.findViewById(R.id.filter_recycle_view)).getChildAt(1).performClick();
        ViewGroup pages = tab.findViewById(R.id.filter_view_pager);
        View neon = null;
        // The Neon page is found by its shown name rather than by child index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("Neon".equals(((TextView) pages.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                neon = pages.getChildAt(i);
            }
        }
        View pro = neon.findViewById(R.id.btn_pro);
        // purchasesAnswered runs the click and returns what billing answered, here the remove_ad
        // product reported as not owned.
        assertEquals("[remove_ad false]", purchasesAnswered(() -> {
            pro.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        // With no purchase made, the pro button stays visible.
        assertEquals(View.VISIBLE, pro.getVisibility());
    }
}
