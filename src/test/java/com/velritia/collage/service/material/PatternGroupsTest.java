package com.velritia.collage.service.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.velritia.collage.model.EResType;
import com.velritia.collage.model.PatternGroupInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.view.compose.ComposeModuleBgView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternGroupsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A pattern zip as the server would hold it: the group icon and each pattern's files. */
    private void serveZip(int groupId, String... names) throws Exception {
        File zip = new File(folder.getRoot(), "storage/patterns/pattern_" + groupId + ".zip");
        zip.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(png.toByteArray());
                out.closeEntry();
            }
        }
    }

    @Test
    public void bundledGroupsDownloadThroughStorageAndVipGroupsStayLocked() throws Exception {
        serveZip(1001, "1001_icon.jpg", "dots_1.jpg", "dots_1_icon.jpg", "dots_2.jpg", "dots_2_icon.jpg");
        serveZip(1003, "1003_icon.jpg", "marble_1.jpg", "marble_1_icon.jpg");
        System.setProperty("firebase.stub.dir", folder.getRoot().getPath());
        BackgroundGridsManager manager = BackgroundGridsManager.getInstance();
        manager.loadHomeConfig();
        shadowOf(Looper.getMainLooper()).idle();

        List<PatternGroupInfo> groups = manager.getDisplayGroups();
        assertEquals(3, groups.size());
        assertEquals(EResType.ONLINE, groups.get(0).getResType());
        assertTrue(groups.get(2).isVip);

        PatternGroupInfo[] done = new PatternGroupInfo[1];
        PatternDownloader.getInstance().downloadPattern(groups.get(0), new PatternDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onDownloaded(PatternGroupInfo info) {
                done[0] = info;
            }

            @Override
            public void onFailed(PatternGroupInfo info) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(done[0]);
        PatternGroupInfo local = manager.findGroupById(1001);
        assertEquals(EResType.NETWORK, manager.getDisplayGroups().get(0).getResType());
        assertNotNull(local.getIconBitmap());
        assertEquals(Color.GREEN, local.getBgInfos().get(0).getImageBitmap().getPixel(1, 1));

        // Tapping the VIP group of the background panel asks to unlock it instead of downloading.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ComposeModuleBgView bgView = new ComposeModuleBgView(activity);
        bgView.setActivity(activity);
        bgView.onGroupClick(groups.get(2), new int[2]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("unlockAd"));
        assertNull(manager.findGroupById(1003));
        System.clearProperty("firebase.stub.dir");
    }
}
