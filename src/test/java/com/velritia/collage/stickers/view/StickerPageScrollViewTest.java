/*
 * Builds a sticker bar from the downloaded category plus every category parsed from the bundled
 * sticker_recommend.json. It then checks the category strip, the pager's page count and the VIP
 * panel as tabs are clicked, and that setting a shorter list rebuilds the strip.
 */
package com.velritia.collage.stickers.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.stickers.helpr.StickerInfoManager;
import com.velritia.collage.stickers.helpr.StickerJsonParser;
import com.velritia.collage.stickers.info.StickerCategoryInfo;
import com.velritia.collage.util.io.FileUtils;
import com.velritia.vhs.glitch.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPageScrollViewTest {

    @Test
    public void bundledCategoriesFillTheBarAndTheVipOneIsLocked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray json = new JSONArray(FileUtils.readTextFile(activity, "sticker_recommend.json"));
        List<StickerCategoryInfo> categories = new ArrayList<>();
        // Added first, so it is tab 0, and the one whose stickers the pager shows before any
        // click.
        categories.add(StickerInfoManager.getInstance().getDownloadedCategory());
        for (int i = 0; i < json.length(); i++) {
            categories.add(StickerJsonParser.parseCategory(json.getJSONObject(i)));
        }

        StickerPageScrollView bar = new StickerPageScrollView(activity);
        activity.setContentView(bar);
        bar.setCategoryListInfo(categories);

        LinearLayout strip = bar.findViewById(R.id.ly_category);
        ViewPager pager = bar.findViewById(R.id.view_pager);
        View vipPanel = bar.findViewById(R.id.vip_container);
        // Four tabs are the downloaded one plus three parsed from the file, and 30 stickers at 12
        // a page round up to 3 pages.
        assertEquals(4, strip.getChildCount());
        // The downloaded category (the 30 built-ins) shows first, 12 stickers a page.
        assertEquals(3, pager.getAdapter().getCount());
        // Tab 1, the first parsed category, fits on one page and keeps the VIP panel gone; tab 3
        // is the one that shows it.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, vipPanel.getVisibility());
        strip.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, vipPanel.getVisibility());

        // The chosen category is gone from the new, shorter list, which can be set twice.
        bar.setCategoryListInfo(categories.subList(0, 2));
        bar.setCategoryListInfo(categories.subList(0, 2));
        // Two calls with the same two-item list still leave two tabs, so each call replaces the
        // strip rather than appending to it.
        assertEquals(2, strip.getChildCount());
    }
}
