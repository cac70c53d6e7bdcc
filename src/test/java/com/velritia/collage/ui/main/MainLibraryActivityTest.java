package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainLibraryActivityTest {

    private static RecyclerView groups(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.filter_recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_download)).getText().toString();
    }

    @Test
    public void tabsListTheirGroupsAndABackgroundIsUsedInACollage() {
        MainLibraryActivity lib = Robolectric.setupActivity(MainLibraryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = lib.findViewById(R.id.tl_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals(lib.getString(R.string.lib_bg), tabs.getTabAt(2).getText().toString());

        ViewPager pager = lib.findViewById(R.id.view_pager);
        RecyclerView stickers = groups(pager, 0);
        assertEquals(3, stickers.getChildCount());
        assertEquals(lib.getString(R.string.download), label(stickers, 0));
        assertEquals(lib.getString(R.string.unlock_ad), label(stickers, 2));

        RecyclerView backgrounds = groups(pager, 2);
        assertEquals(lib.getString(R.string.use), label(backgrounds, 0));
        backgrounds.getChildAt(0).findViewById(R.id.btn_download).performClick();
        Intent picker = shadowOf(lib).getNextStartedActivity();
        assertEquals(NewPhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("background_lib", picker.getStringExtra("ComeFrom"));
        assertEquals(1001, picker.getIntExtra("Bg_ResId", 0));
    }
}
