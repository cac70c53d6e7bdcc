package com.velritia.collage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.purchase.billinglib.BillingManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What several tests share: the main looper's clock, and what the stand-ins serve them.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** Runs what the main looper has due within the next second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits up to 500 x 10 ms for real threads, running the main looper between the tries. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A photo of the gallery in one colour, served under its MediaStore URI. */
    public static Uri galleryPhoto(long id, int width, int height, int color) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return galleryPhoto(id, photo);
    }

    public static Uri galleryPhoto(long id, Bitmap photo) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Filter pack 201 where the Storage stand-in in root serves it: an origin and one lookup (BW1). */
    public static void storeFilterPack(File root) throws Exception {
        File zip = new File(root, "storage/filters/201.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"filters\":[{\"name\":\"OR\",\"isOrigin\":true},{\"name\":\"R01\",\"lutPath\":\"r01.png\"}]}".getBytes());
            out.putNextEntry(new ZipEntry("r01.png"));
            out.write(Files.readAllBytes(new File("src/main/assets/customfilters/123/BW1").toPath()));
        }
    }

    /** What billing answers to the purchases that tap starts, as "sku success" lines. */
    public static String purchasesAnswered(Runnable tap) {
        List<String> answers = new ArrayList<>();
        BillingManager.BillingListener store = new BillingManager.BillingListener() {
            @Override
            public void onRemoveAdPurchase(boolean success, String sku, String error) {
                answers.add(sku + " " + success);
            }
        };
        BillingManager.getInstance().addListener(store);
        tap.run();
        BillingManager.getInstance().removeListener(store);
        return answers.toString();
    }
}
