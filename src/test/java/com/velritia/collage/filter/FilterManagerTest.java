package com.velritia.collage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.velritia.collage.App;
import com.velritia.collage.model.EResType;
import com.velritia.collage.util.cache.StringSerializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.b_2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterManagerTest {

    @Before
    public void freshStart() {
        FilterManager.instance = null;
    }

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    private static List<Integer> ids(List<FilterPack> groups) {
        List<Integer> ids = new ArrayList<>();
        for (FilterPack group : groups) {
            ids.add(group.id);
        }
        return ids;
    }

    /** Runs the main looper until the condition holds; the cache and the loaders work off it. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void restartWithDownloadedPackListsEveryGroupOnce() throws Exception {
        FilterPack pack = new FilterPack();
        pack.id = 201;
        pack.filters.add(new FilterInfo());
        FilterManager.getInstance().addGroup(pack);
        await(() -> FilterManager.getInstance().getCache().get("filtersAchievement", new StringSerializer()) != null);

        FilterManager.instance = null;
        FilterManager restarted = FilterManager.getInstance();
        // a screen asks for the glitches before the cached groups are applied
        restarted.getGlitchFilters();
        await(() -> !restarted.getGroups().isEmpty());

        assertEquals(Arrays.asList(201, 114, 124, 123), ids(restarted.getGroups()));
        assertEquals(44, restarted.getGlitchFilters().size());
    }

    @Test
    public void blackAndWhiteFilterGivesTheGreyOfItsLookupImage() {
        FilterInfo bw1 = FilterManager.getInstance().findGroupById(123).filters.get(1);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        assertEquals(Color.rgb(76, 76, 76), b_2.b(App.getAppContext(), red, bw1.getCommonFilterInfo(), 1f).getPixel(2, 2));
        assertEquals(Color.rgb(166, 38, 38), b_2.b(App.getAppContext(), red, bw1.getCommonFilterInfo(), 0.5f).getPixel(2, 2));
    }

    @Test
    public void cloudPackIsDownloadedParsedAndStored() throws Exception {
        File dir = Files.createTempDirectory("firebase").toFile();
        File zip = new File(dir, "storage/filters/201.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream lut = App.getAppContext().getAssets().open("customfilters/123/BW1")) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"filters\":[{\"name\":\"OR\",\"isOrigin\":true},{\"name\":\"R01\",\"lutPath\":\"r01.png\"}]}".getBytes());
            out.putNextEntry(new ZipEntry("r01.png"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = lut.read()) >= 0; ) {
                bytes.write(b);
            }
            out.write(bytes.toByteArray());
        }
        System.setProperty("firebase.stub.dir", dir.getPath());
        String config = new String(Files.readAllBytes(new File("src/main/assets/json_filters_config.json").toPath()));
        FilterPack listed = FilterParser.parse(new JSONObject(config)).get(0);

        FilterCloudLoader.getInstance().loadFilterFromCloud(listed, null);
        await(() -> FilterManager.getInstance().hasGroup(201));

        FilterPack stored = FilterManager.getInstance().findGroupById(201);
        assertEquals(EResType.NETWORK, stored.resType);
        assertEquals(20101, stored.filters.get(1).getFilterId());
        assertTrue(new File(stored.filters.get(1).getCommonFilterInfo().b).isFile());
        await(() -> String.valueOf(FilterManager.getInstance().getCache().get("filtersAchievement", new StringSerializer())).contains("\"id\":201"));
    }
}
