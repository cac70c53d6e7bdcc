/*
 * Checks that AdRemoteConfig turns interstitials off for a VIP user. It also checks that a fetched
 * remote config is kept, so a later instance that fetches with no config folder set still gets the
 * fetched values. The fetch reads config/glitch_ad_config under the folder named by the
 * firebase.stub.dir property. offline() clears that property after each test, and the test also
 * calls it partway through.
 */
package com.velritia.collage.helpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import vip.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class AdRemoteConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    @Test
    public void vipTurnsAdsOffAndTheLastRemoteConfigServesTheNextOfflineStart() throws Exception {
        AdRemoteConfig config = new AdRemoteConfig();
        // A new config shows interstitials while the user is not VIP.
        assertTrue(config.shouldShowInterstitial());
        VipUtils.setVipState(RuntimeEnvironment.getApplication(), 1);
        assertFalse(config.shouldShowInterstitial());

        File dir = tmp.newFolder("config");
        Files.write(new File(dir, "glitch_ad_config").toPath(),
                "{\"ad_show\":false,\"banner_admob_id\":\"remote-banner\"}".getBytes("UTF-8"));
        // Points at the root, not at the config folder; the key's file is looked up under config/
        // inside it.
        System.setProperty("firebase.stub.dir", tmp.getRoot().getPath());
        config.fetchConfig();
        // The fetch result comes back through the main looper, so the looper is drained before the
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();

        offline();
        AdRemoteConfig nextStart = new AdRemoteConfig();
        // A fresh instance starts from the default adShow of true until it fetches.
        assertTrue(nextStart.adShow);
        nextStart.fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();
        // With no folder set, the fetch still yields the earlier remote values, ad_show false and
        // the remote banner id.
        assertFalse(nextStart.adShow);
        assertEquals("remote-banner", nextStart.bannerAdId);
    }
}
