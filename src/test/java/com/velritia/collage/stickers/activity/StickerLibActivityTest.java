/*
 * Walks the sticker library from the group list to returning a sticker to the editor. The list is
 * laid out at 1080 x 1920, and the second group's button opens the pager. On the Neon page, the
 * button downloads stickers 20401 to 20404 from files under storage/stickers in the folder named
 * by firebase.stub.dir. Once the button's label reads "use", another tap finishes the activity
 * with the group key and first sticker id as its result. label() reads an item's tv_download text,
 * which tells whether the group still needs downloading.
 */
package com.velritia.collage.stickers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.stickers.helpr.StickerInfoManager;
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
public class StickerLibActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void offline() {
        System.clearProperty("firebase.stub.dir");
    }

    private static void click(View view) {
        // One second of clock runs any delayed tasks posted before the tap, and the idle
        // afterwards runs what the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(View view) {
        return ((TextView) view.findViewById(R.id.tv_download)).getText().toString();
    }

    @Test
    public void downloadedGroupIsReturnedToTheEditorWithItsFirstSticker() throws Exception {
        // Storage serves the four stickers of the bundled group "Neon" (ids no other test downloads).
        File stickers = new File(folder.getRoot(), "storage/stickers");
        stickers.mkdirs();
        // The activity is set up before the files exist and before the property is set, so its
        // startup reads see neither.
        Activity lib = Robolectric.setupActivity(StickerLibActivity.class);
        try (InputStream in = lib.getAssets().open("stickers/sticker_res_10179/src.png")) {
            byte[] png = in.readAllBytes();
            for (int id = 20401; id <= 20404; id++) {
                Files.write(new File(stickers, id + "_icon.png").toPath(), png);
                Files.write(new File(stickers, id + "_src.png").toPath(), png);
            }
        }
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView groups = lib.findViewById(R.id.filter_recycle_view);
        // A RecyclerView binds children only after measure and layout, so a phone-sized exact size
        // is forced; three group rows are bound at that size.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 1920);
        assertEquals(3, groups.getChildCount());
        // The second row still says download, so its group is not local.
        assertEquals(lib.getString(R.string.download), label(groups.getChildAt(1)));
        click(groups.getChildAt(1).findViewById(R.id.btn_download));

        ViewGroup pager = lib.findViewById(R.id.filter_view_pager);
        View page = null;
        // The pager can hold several pages; the page named Neon is kept, and if none matches, page
        // stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("Neon".equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                page = pager.getChildAt(i);
            }
        }
        click(page.findViewById(R.id.btn_download));
        // Waits up to 500 rounds of 10 ms for the label to turn to "use", which marks the end of
        // the download.
        for (int i = 0; i < 500 && !lib.getString(R.string.use).equals(label(page)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 20404, the last of the four, is present, so the whole group was downloaded.
        assertTrue(StickerInfoManager.getInstance().containsId(20404));
        // the group's stickers come first among the downloaded ones, in its order
        assertEquals(20401, StickerInfoManager.getInstance().getDownloadedCategory().listArray.get(0).resId);
        assertEquals(20402, StickerInfoManager.getInstance().getDownloadedCategory().listArray.get(1).resId);
        assertEquals(lib.getString(R.string.use), label(page));

        // The same button, now reading "use", returns the group to the editor.
        click(page.findViewById(R.id.btn_download));
        assertTrue(lib.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lib).getResultCode());
        // getIntExtra falls back to 0, so 102 and 20401 show that the extras were actually set.
        assertEquals(102, shadowOf(lib).getResultIntent().getIntExtra("group_key", 0));
        assertEquals(20401, shadowOf(lib).getResultIntent().getIntExtra("rid_key", 0));
    }
}
