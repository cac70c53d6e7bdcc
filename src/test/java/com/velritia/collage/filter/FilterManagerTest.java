/*
 * Tests FilterManager's singleton across a simulated restart, and tests the pixels its filters
 * produce. freshStart clears the static instance before each test, so getInstance builds a new
 * manager with no state left from earlier tests. Work that finishes off the main thread is awaited
 * with await, which sleeps and drains the main looper until a condition holds. The restart test
 * saves a downloaded pack, waits for the cache entry and drops the instance. It then checks the
 * group order, the glitch count and the lookup by filter id on the new instance. The other tests
 * apply a lookup filter and a glitch program to small bitmaps and compare single pixels.
 */
package com.velritia.collage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.velritia.collage.App;
import com.velritia.collage.util.cache.StringSerializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManagerTest {

    @Before
    public void freshStart() {
        // Without this, a manager built in an earlier test in the same JVM would carry its groups
        // into this one.
        FilterManager.instance = null;
    }

    /**
     * Keeps the groups' list order, so the order can be checked against one expected list.
     */
    private static List<Integer> ids(List<FilterPack> groups) {
        List<Integer> ids = new ArrayList<>();
        for (FilterPack group : groups) {
            ids.add(group.id);
        }
        return ids;
    }

    /** Runs the main looper until the condition holds; the cache and the loaders work off it. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; each round runs the main looper's ready tasks,
        // because background results are handed back through it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails once the time runs out instead of letting the test go on with the condition unmet.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void restartWithDownloadedPackListsEveryGroupOnce() throws Exception {
        FilterPack pack = new FilterPack();
        pack.id = 201;
        pack.filters.add(new FilterInfo());
        pack.filters.get(0).setFilterId(20100);
        FilterManager.getInstance().addGroup(pack);
        // The cache key appearing shows that the save has landed before the instance is dropped.
        await(() -> FilterManager.getInstance().getCache().get("filtersAchievement", new StringSerializer()) != null);

        // Dropping the singleton makes the next getInstance load from the cache, as a new start of
        // the app would.
        FilterManager.instance = null;
        FilterManager restarted = FilterManager.getInstance();
        // a screen asks for the glitches before the cached groups are applied
        restarted.getGlitchFilters();
        await(() -> !restarted.getGroups().isEmpty());

        // The downloaded pack 201 comes first, then the bundled groups 114, 124 and 123, each
        // listed once.
        assertEquals(Arrays.asList(201, 114, 124, 123), ids(restarted.getGroups()));
        assertEquals(44, restarted.getGlitchFilters().size());
        // the cached pack's filters are found by id again, as the filter editor opening on one does
        assertNotNull(restarted.findFilterById(20100));
    }

    @Test
    public void blackAndWhiteFilterGivesTheGreyOfItsLookupImage() {
        // The second filter (index 1) of bundled group 123.
        FilterInfo bw1 = FilterManager.getInstance().findGroupById(123).filters.get(1);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        // At intensity 1 the red input maps to grey 76. At 0.5 each channel lies halfway between
        // red and that grey: red (255 + 76) / 2 = 165.5, about 166; green and blue (0 + 76) / 2 =
        // 38.
        assertEquals(Color.rgb(76, 76, 76), FilterUtils.applyFilter(App.getAppContext(), red, bw1.getCommonFilterInfo(), 1f).getPixel(2, 2));
        assertEquals(Color.rgb(166, 38, 38), FilterUtils.applyFilter(App.getAppContext(), red, bw1.getCommonFilterInfo(), 0.5f).getPixel(2, 2));
    }

    @Test
    public void rgbGlitchShiftsRedAndGreenApartAtAnEdge() {
        FilterInfo rgb = FilterManager.getInstance().getGlitchFilters().get(1);
        // A 100 x 2 image, black for x below 50 and white from x 50 on, so there is one vertical
        // edge at x 50.
        Bitmap halves = Bitmap.createBitmap(100, 2, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLACK);
        for (int x = 50; x < 100; x++) {
            halves.setPixel(x, 0, Color.WHITE);
            halves.setPixel(x, 1, Color.WHITE);
        }

        Bitmap out = FilterUtils.applyProgram(App.getAppContext(), halves, rgb.getGlitchProgram(1f), 1f);
        // At x 52, on the white side, green is 0, so green is sampled at least 3 px to the left,
        // from the black side; at x 45, on the black side, red is 255, so red is sampled at least
        // 5 px to the right.
        assertEquals(Color.rgb(255, 0, 255), out.getPixel(52, 0));
        assertEquals(Color.rgb(255, 0, 0), out.getPixel(45, 0));
    }

    @Test
    public void firstStartMakesTheGlitchThumbnailsIntoTheCache() throws Exception {
        // The same glitch filter as the test above; its icon image starts out null.
        FilterInfo rgb = FilterManager.getInstance().getGlitchFilters().get(1);
        // made off the main thread from the group's icon and read back from the cache
        await(() -> rgb.getIconImage() != null);
    }
}
