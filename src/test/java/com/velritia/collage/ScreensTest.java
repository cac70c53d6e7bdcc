/*
 * Opens every activity declared in the manifest the way its callers would and checks the views its
 * source looks up. The test grants the requested permissions and registers each manifest service
 * for binding, then for each activity runs its caller action from a fresh FragmentActivity, takes
 * the started intent and builds the screen from it. After the looper is idled, lookUp reads the
 * screen's own source file, finds each findViewById on an R.id with LOOKUP, and asserts the view
 * exists under the root and, where viewClass resolves a cast or declared type, is an instance of
 * it. Shown fragments get the same check.
 */
package com.velritia.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velritia.collage.pip.activity.PIPStyleActivity;
import com.velritia.collage.stickers.activity.StickerLibActivity;
import com.velritia.collage.ui.camera.MediaPlayerActivity;
import com.velritia.collage.ui.camera.RealTimeCameraActivity;
import com.velritia.collage.ui.compose.ComposeFreePhotoesActivity;
import com.velritia.collage.ui.compose.ComposePhotoesActivity;
import com.velritia.collage.ui.custom.filter.CustomFilterMaterialActivity;
import com.velritia.collage.ui.custom.filter.MainGlitchFilterActivity;
import com.velritia.collage.ui.main.FileSystemActivity;
import com.velritia.collage.ui.main.MainActivity;
import com.velritia.collage.ui.main.MainLibraryActivity;
import com.velritia.collage.ui.main.SavePathActivity;
import com.velritia.collage.ui.main.SettingsActivity;
import com.velritia.collage.ui.main.SplashActivity;
import com.velritia.collage.ui.photoselector.NewPhotoSelectorActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.poster.activity.PosterComposeActivity;
import com.velritia.collage.ui.poster.activity.PosterMaterialActivity;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.collage.ui.tusdk.custom.EditMultipleFragment;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.video.VideoPlayActivity;
import com.velritia.vhs.glitch.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Holds the photo file and the video path; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A view lookup in a screen's own code: an optional cast or declared type, the receiver if any, the id. */
    private static final Pattern LOOKUP = Pattern.compile("(?:\\((\\w+)\\)\\s*|(\\w+)\\s+\\w+\\s*=\\s*)?(\\w+(?:\\(\\))?\\.)?findViewById\\(R\\.id\\.(\\w+)\\)");

    /**
     * Every activity in the manifest opens from the intent its callers give (their own start
     * helpers where they have one) without crashing, and each id its code looks up with
     * findViewById is a view of the type the code takes it as.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpensFromItsCallersIntentWithTheViewsItLooksUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so screens take their granted paths.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The host binds a bound service from the manifest (Robolectric does not start one itself).
        for (ServiceInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            // Builds the service and runs its onCreate, then hands its binder to Robolectric so a
            // bindService call to that component connects to it.
            Service service = Robolectric.setupService((Class<Service>) Class.forName(info.name));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), service.onBind(new Intent()));
        }
        File picture = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 48 PNG that the screens taking photos are given.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String photo = Uri.fromFile(picture).toString();
        // Two copies of the one photo, for the screens that take a list.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(photo, photo));

        // One action per activity class that starts it from a given activity with the intent its
        // callers use.
        Map<Class<?>, Consumer<Activity>> callers = new HashMap<>();
        // The splash screen is reached through the package's launch intent.
        callers.put(SplashActivity.class, a -> a.startActivity(pm.getLaunchIntentForPackage(app.getPackageName())));
        callers.put(MainActivity.class, a -> a.startActivity(new Intent(a, MainActivity.class)));
        callers.put(MainLibraryActivity.class, MainLibraryActivity::start);
        callers.put(SettingsActivity.class, a -> a.startActivity(new Intent(a, SettingsActivity.class)));
        callers.put(SavePathActivity.class, SavePathActivity::start);
        callers.put(FileSystemActivity.class, a -> a.startActivity(new Intent(a, FileSystemActivity.class)));
        callers.put(PhotoShareActivity.class, a -> PhotoShareActivity.start(a, Uri.fromFile(picture)));
        callers.put(NewPhotoSelectorActivity.class, a -> NewPhotoSelectorActivity.startFromPosterWithRes(a, 2, 0));
        callers.put(NewSinglePhotoSelectorActivity.class, a -> NewSinglePhotoSelectorActivity.startWithFunctionAndList(a, CustomTuSdkConfig.FUNCTION_DEFAULT, 0, 0));
        callers.put(ComposePhotoesActivity.class, a -> a.startActivity(new Intent(a, ComposePhotoesActivity.class).putStringArrayListExtra("CollageIds", photos)));
        callers.put(ComposeFreePhotoesActivity.class, a -> ComposeFreePhotoesActivity.start2(a, photos));
        callers.put(PosterMaterialActivity.class, PosterMaterialActivity::start);
        callers.put(PosterComposeActivity.class, a -> PosterComposeActivity.start2(a, photos));
        callers.put(MainGlitchFilterActivity.class, a -> MainGlitchFilterActivity.startWithPhoto(a, photo, CustomTuSdkConfig.FUNCTION_DEFAULT, 0));
        callers.put(StickerLibActivity.class, StickerLibActivity::start);
        callers.put(CustomFilterMaterialActivity.class, CustomFilterMaterialActivity::start);
        // The host activity is opened through the fragment's own launch helper, not by naming the
        // host.
        callers.put(FragmentNavigator.HostActivity.class, a -> EditMultipleFragment.launchAtPosition(a, photo, 0, 0, 0));
        callers.put(PIPStyleActivity.class, a -> PIPStyleActivity.startWithPhoto(a, photo, 0));
        // An empty video list.
        callers.put(VideoPlayActivity.class, a -> a.startActivity(new Intent(a, VideoPlayActivity.class).putStringArrayListExtra("videosource", new ArrayList<>())));
        callers.put(RealTimeCameraActivity.class, a -> a.startActivity(new Intent(a, RealTimeCameraActivity.class)));
        callers.put(MediaPlayerActivity.class, a -> a.startActivity(new Intent(a, MediaPlayerActivity.class)
                .putExtra("movie_name", new File(folder.getRoot(), "clip.mp4").getPath()).putExtra("video_width", 480).putExtra("video_height", 640)));

        ActivityInfo[] screens = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Together with the check below, this makes a newly declared activity fail until an entry
        // is added to the map.
        assertEquals(callers.size(), screens.length);
        for (ActivityInfo info : screens) {
            Class<?> type = Class.forName(info.name);
            // A fresh caller per screen, so getNextStartedActivity returns only what this caller
            // started.
            FragmentActivity caller = Robolectric.setupActivity(FragmentActivity.class);
            assertNotNull(info.name, callers.get(type));
            callers.get(type).accept(caller);
            Intent intent = shadowOf(caller).getNextStartedActivity();
            // The action must start the activity under test, not another one.
            assertEquals(info.name, intent.getComponent().getClassName());
            // setup() runs create, start and resume and makes the screen visible.
            Activity screen = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
            // Lets work the screen posted during start run before its views are checked.
            shadowOf(Looper.getMainLooper()).idle();

            // For an activity, lookups on another receiver are skipped, since they search some
            // other view.
            lookUp(screen, screen.getWindow().getDecorView(), false);
            if (screen instanceof FragmentActivity) {
                // Only fragments that have a view are checked, and on any receiver, since those
                // lookups mostly run on the fragment's inflated view.
                for (Fragment shown : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                    if (shown.getView() != null) lookUp(shown, shown.getView(), true);
                }
            }
        }
    }

    /**
     * Checks the ids that code's own source passes to findViewById against the views under root:
     * an activity's plain lookups, or every lookup of a fragment.
     */
    private static void lookUp(Object code, View root, boolean anyReceiver) throws Exception {
        // Maps the class to its source path and drops any inner-class suffix, so a class named
        // com.velritia.collage.ui.main.MainActivity$1 reads
        // src/main/java/com/velritia/collage/ui/main/MainActivity.java.
        File file = new File("src/main/java/" + code.getClass().getName().replaceAll("\\$.*", "").replace('.', '/') + ".java");
        // Classes with no source under src/main/java are not checked.
        if (!file.exists()) return;
        String source = new String(Files.readAllBytes(file.toPath()));
        Matcher lookup = LOOKUP.matcher(source);
        while (lookup.find()) {
            // Group 3 is a receiver such as view. or getView().; without anyReceiver those matches
            // are skipped.
            if (lookup.group(3) != null && !anyReceiver) continue;
            String where = code.getClass().getSimpleName() + " R.id." + lookup.group(4);
            // Resolves the id by name from R.id through reflection; an unknown name throws
            // NoSuchFieldException and fails the test.
            View view = root.findViewById(R.id.class.getField(lookup.group(4)).getInt(null));
            assertNotNull(where, view);
            // Prefers the cast type and falls back to the declared type of the assigned variable.
            Class<?> cast = viewClass(source, lookup.group(1) != null ? lookup.group(1) : lookup.group(2), code.getClass().getPackage().getName());
            // With no resolvable type, only the view's presence is checked.
            assertTrue(where + " is " + view.getClass().getName(), cast == null || cast.isInstance(view));
        }
    }

    /** The class a simple name stands for in a source file (its imports, android.widget/view, its package). */
    private static Class<?> viewClass(String source, String name, String pkg) {
        // No cast or declared type, so there is nothing to check against.
        if (name == null) return null;
        Matcher imported = Pattern.compile("import ([\\w.]+\\." + name + ");").matcher(source);
        // Tries the explicit import first, then android.widget, android.view and the code's own
        // package; the first class that loads wins, so an unimported TextView resolves to
        // android.widget.TextView.
        for (String candidate : new String[]{imported.find() ? imported.group(1) : null,
                "android.widget." + name, "android.view." + name, pkg + "." + name}) {
            try {
                if (candidate != null) return Class.forName(candidate);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // A name no candidate loads leaves the view's type unchecked.
        return null;
    }
}
