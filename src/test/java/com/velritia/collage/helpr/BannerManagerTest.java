/*
 * Checks that BannerManager.loadBanners leaves out banners whose versionCode is above the app's.
 * The test serves a two-item JSON array, one item for the current version and one for the next, as
 * config/json_banner_new under the folder named by firebase.stub.dir. It then checks what the
 * callback received.
 */
package com.velritia.collage.helpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.model.BannerModel;
import com.velritia.collagemaker.BuildConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    @Test
    public void bannersForANewerVersionAreLeftOut() throws Exception {
        File config = new File(tmp.getRoot(), "config/json_banner_new");
        config.getParentFile().mkdirs();
        // With a VERSION_CODE of, say, 10, the body is [{"versionCode":10},{"versionCode":11}].
        Files.write(config.toPath(), ("[{\"versionCode\":" + BuildConfig.VERSION_CODE + "},{\"versionCode\":"
                + (BuildConfig.VERSION_CODE + 1) + "}]").getBytes("UTF-8"));
        System.setProperty("firebase.stub.dir", tmp.getRoot().getPath());
        // A one-element array lets the lambda store the list; the lambda stores it and returns
        // whether it is non-null.
        List<?>[] loaded = {null};
        BannerManager.getInstance().loadBanners(banners -> (loaded[0] = banners) != null);
        // The banners are delivered through the main looper, so it is drained before loaded[0] is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the banner whose versionCode equals the app's remains, so an equal version is kept.
        assertEquals(1, loaded[0].size());
        assertEquals(BuildConfig.VERSION_CODE, ((BannerModel) loaded[0].get(0)).versionCode);
    }
}
