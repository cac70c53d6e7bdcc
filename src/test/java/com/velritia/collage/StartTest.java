/*
 * Drives the app from its launcher intent through each activity that the previous screen starts,
 * saving a PNG of each one. When no further activity is started, it checks that the last screen is
 * the resumed home screen with its four tab buttons shown. Each round builds the activity named by
 * the current intent, runs the main looper and draws the window's decor view into a bitmap. It
 * then moves the clock on two seconds so that timed hand-offs fire, and takes the next started
 * intent.
 */
package com.velritia.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.velritia.collage.ui.main.MainActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start (the README runs it): the manifest's launcher activity with the app's own
 * Application, through the splash's 2 s to the home screen; a picture of each screen passed is
 * written under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theLauncherReachesHomeWithItsTabsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric created the manifest's own Application subclass rather than a
        // plain Application.
        assertTrue(app instanceof App);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/start");
        dir.mkdirs();
        Activity screen = null;
        // i numbers the screens from 1, so the files read 1-<simple name>.png, 2-<simple name>.png
        // and so on, in the order the screens were shown; the loop runs only while the last screen
        // started an intent naming a component.
        for (int i = 1; next != null && next.getComponent() != null; i++) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, and visible() attaches
            // its window, which gives the decor view the size used for the picture below.
            screen = Robolectric.buildActivity((Class<Activity>) type, next).setup().visible().get();
            // Runs the tasks already due on the main looper, such as layout posted during resume,
            // without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = screen.getWindow().getDecorView();
            // Sized from the laid-out decor view; createBitmap throws if either side is zero, so
            // the window must be visible and laid out by this point.
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            File png = new File(dir, i + "-" + type.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on it.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + i + ", " + type.getSimpleName() + ": " + png.getAbsolutePath());
            // Moves the main looper's clock on by 2 s and runs every task posted with a delay up
            // to then, so a screen that starts the next one after a delay has done so before it is
            // asked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Returns and consumes the last intent this screen started, or null, which ends the
            // loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals(Lifecycle.State.RESUMED, ((AppCompatActivity) screen).getLifecycle().getCurrentState());
        // isShown is true only when the view and each of its ancestors are visible and attached to
        // a window.
        for (int tab : new int[]{R.id.btn_camera, R.id.btn_collage, R.id.btn_edit, R.id.btn_lib}) {
            assertTrue(screen.findViewById(tab).isShown());
        }
    }
}
