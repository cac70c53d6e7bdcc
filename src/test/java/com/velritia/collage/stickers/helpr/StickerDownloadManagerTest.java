/*
 * Tests the callbacks of StickerDownloadManager.downloadSticker with RxJava's schedulers swapped.
 * io and main-thread work run inline on the calling thread, and computation work runs on a
 * TestScheduler that moves only when told. recorder() logs start, downloaded and failed as strings
 * in order and ignores progress. For files never served, the log must read start then failed. For
 * served files, it must hold only start until 30 s of test clock have passed, then read failed.
 */
package com.velritia.collage.stickers.helpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velritia.collage.stickers.info.StickerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StickerDownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Time on this scheduler moves only through advanceTimeBy, which puts timed RxJava operators
     * that default to the computation scheduler under the test's control.
     */
    private final TestScheduler clock = new TestScheduler();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // trampoline runs work on the calling thread, so io and main-thread steps happen inside
        // the calls the test makes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Set before each test, so every download in this class reads from this test's folder.
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
    }

    @After
    public void tearDown() {
        // Restores the real schedulers, so other test classes are not left with these handlers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        System.clearProperty("firebase.stub.dir");
    }

    /** Puts a sticker's two files where the Storage stand-in serves them. */
    private void serve(int resId) throws Exception {
        File stickers = new File(folder.getRoot(), "storage/stickers");
        stickers.mkdirs();
        // The bundled image of sticker 10722 serves as both the icon and the source file.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("stickers/sticker_res_10722/src.png")) {
            byte[] png = in.readAllBytes();
            Files.write(new File(stickers, resId + "_icon.png").toPath(), png);
            Files.write(new File(stickers, resId + "_src.png").toPath(), png);
        }
    }

    private StickerDownloadManager.DownloadCallback recorder() {
        return new StickerDownloadManager.DownloadCallback() {
            public void onStart(StickerInfo info) {
                events.add("start " + info.resId);
            }

            public void onDownloaded(StickerInfo info) {
                events.add("downloaded " + info.resId);
            }

            public void onProgress(StickerInfo info, float progress) {
            }

            public void onFailed(StickerInfo info) {
                events.add("failed " + info.resId);
            }
        };
    }

    @Test
    public void missingFileIsReportedAsFailed() {
        StickerInfo info = new StickerInfo();
        info.resId = 30101;
        // These paths are relative to the storage folder, matching the
        // storage/stickers/<id>_icon.png layout that serve() writes.
        info.icon = "stickers/30101_icon.png";
        info.src = "stickers/30101_src.png";

        StickerDownloadManager.getInstance().downloadSticker(info, recorder());
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing was served for 30101, so start is followed by failed and never by downloaded.
        assertEquals("[start 30101, failed 30101]", events.toString());
    }

    @Test
    public void downloadWithoutAnswerTimesOutAfterThirtySeconds() throws Exception {
        serve(30201);
        StickerInfo info = new StickerInfo();
        info.resId = 30201;
        info.icon = "stickers/30201_icon.png";
        info.src = "stickers/30201_src.png";

        StickerDownloadManager.getInstance().downloadSticker(info, recorder());
        // At 29 s the timeout has not fired, so only start is logged.
        clock.advanceTimeBy(29, TimeUnit.SECONDS);
        assertEquals("[start 30201]", events.toString());
        // The 30th second fires the timeout, and failed is logged.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);

        assertEquals("[start 30201, failed 30201]", events.toString());
    }
}
