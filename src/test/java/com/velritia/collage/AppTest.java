/*
 * Starts the app under Robolectric with a remote config folder that overrides only the banner ad
 * id, and checks the filter groups, the glitch filter count and that the other ad ids keep their
 * local values.
 */
package com.velritia.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velritia.collage.filter.FilterManager;
import com.velritia.collage.filter.FilterPack;
import com.velritia.collage.helpr.AdRemoteConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The remote config folder of the stand-in holds the ad config with only the banner id. */
    @BeforeClass
    public static void remoteConfig() throws Exception {
        File dir = Files.createTempDirectory("remote").toFile();
        new File(dir, "config").mkdirs();
        Files.write(new File(dir, "config/glitch_ad_config").toPath(), "{\"banner_admob_id\":\"remote-banner\"}".getBytes());
        System.setProperty("firebase.stub.dir", dir.getPath());
        // Clears the FilterManager singleton so the test sees filters loaded by this app start,
        // not by an earlier test.
        FilterManager.instance = null;
    }

    @AfterClass
    public static void offline() {
        // Removes the property so later test classes run without the remote folder.
        System.clearProperty("firebase.stub.dir");
    }

    @Test
    public void mainProcessStartLoadsFiltersAndAdConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Runs the work the app posted to the main looper at start, which the asserts below depend
        // on.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> ids = new ArrayList<>();
        for (FilterPack group : FilterManager.getInstance().getGroups()) {
            ids.add(group.id);
        }
        // Group ids in the order the manager lists them.
        assertEquals(Arrays.asList(114, 124, 123), ids);
        assertEquals(44, FilterManager.getInstance().getGlitchFilters().size());
        assertEquals("remote-banner", AdRemoteConfig.getInstance().bannerAdId);
        // The remote file sets only the banner id, so the home wall id keeps the local value.
        assertEquals("local-home-wall", AdRemoteConfig.getInstance().homeWallAdId);
    }
}
