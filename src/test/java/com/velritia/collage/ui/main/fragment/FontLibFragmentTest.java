/*
 * Exercises the font tab, index 3 of the library screen. A stub storage folder holds only the file
 * of the first bundled font, and the property pointing at that folder is cleared after each test.
 * The helpers lay the list out at a fixed size before reading or tapping a row. The tap helper
 * first advances a second of looper time so work posted when the tab opened has run. The flow taps
 * the VIP font, which shows the lock fragment and downloads nothing, then downloads the first font
 * and uses it on a picked photo.
 */
package com.velritia.collage.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.main.MainLibraryActivity;
import com.velritia.collage.ui.photoselector.NewSinglePhotoSelectorActivity;
import com.velritia.collage.ui.tusdk.custom.CustomTuSdkConfig;
import com.velritia.vhs.glitch.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FontLibFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) laidOut(list).getChildAt(row).findViewById(R.id.tv_download)).getText().toString();
    }

    private static void tap(RecyclerView list, int row) {
        // Advancing a second of looper time lets delayed work from opening the tab finish before
        // the row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        laidOut(list).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fontIsDownloadedThenUsedOnAPickedPhotoAndTheVipOneStaysLocked() throws Exception {
        // Storage serves the file of the first font of the bundled list.
        File fonts = new File(folder.getRoot(), "storage/fonts");
        fonts.mkdirs();
        // The font file is read from test resources and written where the stub storage serves
        // fonts.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Bold.ttf")) {
            Files.write(new File(fonts, "Arvo-Bold.ttf").toPath(), in.readAllBytes());
        }
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());

        MainLibraryActivity lib = Robolectric.setupActivity(MainLibraryActivity.class);
        ViewPager pager = lib.findViewById(R.id.view_pager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = lib.findViewById(R.id.font_recycle_view);
        // The list holds two fonts, and the first one starts with a download label.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(lib.getString(R.string.download), label(list, 0));

        // Row 1 is the VIP font, id 2. Tapping it shows the adlock fragment and leaves the font
        // undownloaded.
        tap(list, 1);
        assertNotNull(lib.getSupportFragmentManager().findFragmentByTag("adlock"));
        assertFalse(FontManager.getInstance().isDownloaded(FontManager.getInstance().getFontById(2)));

        // Tapping the first font downloads font 1, and its row label then switches to use.
        tap(list, 0);
        assertTrue(FontManager.getInstance().isDownloaded(FontManager.getInstance().getFontById(1)));
        assertEquals(lib.getString(R.string.use), label(list, 0));

        // A second tap on the downloaded font opens the picker, passing the text-font function and
        // the font id as the resource id.
        tap(list, 0);
        Intent picker = shadowOf(lib).getNextStartedActivity();
        assertEquals(NewSinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(CustomTuSdkConfig.FUNCTION_TEXT_FONT, picker.getIntExtra("key_Function", 0));
        assertEquals(1, picker.getIntExtra("key_ResId", 0));
    }
}
