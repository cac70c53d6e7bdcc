package com.velritia.collage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.velritia.collage.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps as JPEG files: results into the save folder the user picked (Pictures/Glitch by
 * default), work files into a temp folder of the app's cache, which clearCache empties.
 */
public class BitmapFileSaver {

    private static final String KEY_SAVE_PATH = "save_path";

    public static String getSavePath() {
        File defaultDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Glitch");
        return PreferenceUtils.getString(KEY_SAVE_PATH, defaultDir.getAbsolutePath());
    }

    public static void setSavePath(String path) {
        PreferenceUtils.putString(KEY_SAVE_PATH, path);
    }

    public static File getSaveDirectory() {
        File dir = new File(getSavePath());
        dir.mkdirs();
        return dir;
    }

    private static File getTempDirectory() {
        File dir = new File(App.getAppContext().getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates the save and temp folders.
     */
    public static void init() {
        getSaveDirectory();
        getTempDirectory();
    }

    /**
     * Returns the written file, or null when the bitmap is null or the write fails.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File saveBitmap(Bitmap bitmap) {
        return saveBitmap(bitmap, new File(getSaveDirectory(),
                "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
    }

    public static File saveToTempFile(Bitmap bitmap) {
        try {
            return saveBitmap(bitmap,
                    File.createTempFile("img_", ".jpg", getTempDirectory()).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File saveTempBitmap(Bitmap bitmap) {
        return saveToTempFile(bitmap);
    }

    /**
     * Deletes the temp files.
     */
    public static void clearCache() {
        File[] files = getTempDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void release() {
        clearCache();
    }

    /**
     * Tells the media store about a new, changed or deleted file.
     */
    public static void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanMediaFile(String path, Context context) {
        scanFile(path, context);
    }

    public static void notifyGallery(String path, Context context) {
        scanFile(path, context);
    }

    public static void notifyFileDeleted(String path, Context context) {
        scanFile(path, context);
    }
}
