/*
 * Runs the splash screen with Robolectric's paused main looper and moves its clock forward by
 * hand. The tests cover the two ways the delayed start of home is dropped. A shared image starts
 * the editor host at once and finishes the splash, and two back presses exit. Each test then waits
 * a full 2 seconds and asserts that nothing else started.
 */
package com.velritia.collage.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    // Home 2 s after the splash: StartTest, the app's start.

    private static void wait(int ms) {
        // idleFor advances the main looper's clock and runs the delayed posts that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aSharedImageOpensTheEditorInsteadOfHome() {
        // An ACTION_SEND intent with a stream extra, the form a share from another app takes.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.jpg"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, send).setup().get();
        assertEquals(FragmentNavigator.HostActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        wait(2000);
        // After the delay has passed, nothing more has started, which shows that the delayed start
        // of home was dropped.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backTwiceExitsAndHomeNeverOpens() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The first back press only shows the press-again toast and leaves the activity running.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.press_again_exit_application), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // The activity is taken through destroy before the wait, so the check covers the delayed
        // start after teardown.
        controller.pause().stop().destroy();
        wait(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
