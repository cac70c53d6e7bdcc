/*
 * Reads a whole text file, from the app's assets or from a path, into a String. Every public
 * method ends in readStream, and each asset reader returns the same result as readAssetText.
 */
package com.velritia.collage.util.io;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files from the assets or the file system as UTF-8. A missing or unreadable file
 * gives null.
 */
public class FileUtils {

    /**
     * Collects every byte before decoding, so a UTF-8 character split across two 8192-byte reads
     * still decodes whole; the try closes the given stream, also on failure.
     */
    private static String readStream(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static String readAssetText(Context context, String assetPath) {
        try {
            return readStream(context.getAssets().open(assetPath));
        } catch (IOException e) {
            // A failure to open or read prints the stack trace and returns null, so callers check
            // for null instead of catching.
            e.printStackTrace();
            return null;
        }
    }

    public static String readAssetFile(Context context, String assetPath) {
        return readAssetText(context, assetPath);
    }

    public static String readAssetString(Context context, String assetPath) {
        return readAssetText(context, assetPath);
    }

    public static String readAsset(Context context, String assetPath) {
        return readAssetText(context, assetPath);
    }

    public static String readText(Context context, String assetPath) {
        return readAssetText(context, assetPath);
    }

    public static String readTextFile(Context context, String assetPath) {
        return readAssetText(context, assetPath);
    }

    public static String readString(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFileString(String path) {
        return readString(path);
    }
}
