/*
 * Tests PromoteConfig.loadConfig against JSON that serve() writes. serve() stores each key's value
 * in config/<key> under a temporary folder and points firebase.stub.dir at that folder. With both
 * keys present, the listener must fire, empty icon names must be dropped and the rate switch must
 * follow "0". With only the promote key present, the listener must stay silent and the rate switch
 * must keep its default of on.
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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PromoteConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    /**
     * Each call adds one file beside the others in the same config folder, so one test can serve
     * several keys.
     */
    private void serve(String key, String value) throws Exception {
        File dir = new File(tmp.getRoot(), "config");
        dir.mkdirs();
        Files.write(new File(dir, key).toPath(), value.getBytes("UTF-8"));
        System.setProperty("firebase.stub.dir", tmp.getRoot().getPath());
    }

    @Test
    public void loadConfigTakesThePromotedAppAndTheRateSwitch() throws Exception {
        serve("app_ad_promote_glitch", "{\"appUrl\":\"market://details?id=neon\",\"appName\":\"Neon\",\"appIcons\":[\"a.png\",\"\",\"b.png\"]}");
        // "0" is the value that turns the rate alert off, as asserted at the end.
        serve("rate_alert_config_glitch", "0");
        PromoteConfig config = new PromoteConfig();
        // A one-element array lets the listener lambda record that it ran.
        boolean[] loaded = {false};
        config.setOnLoadedListener(() -> loaded[0] = true);

        config.loadConfig();
        // The loaded result comes back through the main looper, so it is drained before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loaded[0]);
        assertEquals("market://details?id=neon", config.getAppUrl());
        // The empty middle name is removed, and the order of the others is kept.
        assertEquals(Arrays.asList("a.png", "b.png"), config.appIcons);
        // An index past the two icons yields the first icon, a.png, rather than wrapping around (5
        // mod 2 would give b.png) or taking the last.
        assertEquals("a.png", config.getAppIcon(5));
        assertFalse(config.rateAlertEnabled);
    }

    @Test
    public void aConfigMissingAKeyIsNotReported() throws Exception {
        serve("app_ad_promote_glitch", "{\"appUrl\":\"market://details?id=neon\",\"appName\":\"Neon\"}");
        PromoteConfig config = new PromoteConfig();
        boolean[] loaded = {false};
        config.setOnLoadedListener(() -> loaded[0] = true);

        config.loadConfig();
        shadowOf(Looper.getMainLooper()).idle();

        // With the rate key missing, the listener is never called.
        assertFalse(loaded[0]);
        // The count is 2 here, although the JSON has no appIcons.
        assertEquals(2, config.getAppIconCount());
        // The missing rate key leaves the switch at its default of on.
        assertTrue(config.rateAlertEnabled);
    }
}
