package com.velritia.collage.ui.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.velritia.collage.model.BaseJson;
import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;
import com.velritia.collage.util.io.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterDownloaderTest {
    @Rule
    public TemporaryFolder firebase = new TemporaryFolder();

    private List<TPhotoComposeInfo> catalogue() {
        String json = FileUtils.readText(RuntimeEnvironment.getApplication(), "json_poster_recommend_config.json");
        return BaseJson.get().toList(json, TPhotoComposeInfo.class);
    }

    @Test
    public void bundledCatalogueListsPostersWithTheirSizes() {
        List<TPhotoComposeInfo> posters = catalogue();
        assertEquals(4, posters.size());
        for (TPhotoComposeInfo poster : posters) {
            assertTrue(poster.imageCount > 0 && poster.width > 0 && poster.height > 0);
        }
    }

    @Test
    public void downloadedPosterIsStoredWithItsLayout() throws Exception {
        TPhotoComposeInfo entry = catalogue().get(0);
        File zip = new File(firebase.newFolder("storage", "posters"), "poster_2001.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"width\":1080,\"height\":1440,\"imageCount\":2,\"icon\":\"icon.png\",\"masks\":["
                    + "{\"x\":60,\"y\":60,\"w\":960,\"h\":600},{\"x\":60,\"y\":720,\"w\":960,\"h\":600}],"
                    + "\"texts\":[{\"text\":\"SUMMER\",\"color\":\"#FFFFFF\",\"x\":60,\"y\":1330,\"w\":960,\"h\":100,\"size\":80}]}")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("icon.png"));
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("firebase.stub.dir", firebase.getRoot().getPath());
        TPhotoComposeInfo[] stored = new TPhotoComposeInfo[1];
        PosterDownloader.getInstance().download(entry, new PosterDownloader.DownloadListener() {
            @Override
            public void onDownloadSuccess(TPhotoComposeInfo info) {
                stored[0] = info;
            }

            @Override
            public void onDownloadFailed(TPhotoComposeInfo info) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(stored[0], PosterManager.getInstance().getDownloadedInfo(2001));
        assertEquals(2, stored[0].masks.size());
        assertEquals(30, stored[0].getIconBitmap().getWidth());
        assertTrue(PosterManager.getInstance().getStyleList(2).contains(stored[0]));
    }
}
