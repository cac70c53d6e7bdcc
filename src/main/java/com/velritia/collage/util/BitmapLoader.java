package com.velritia.collage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velritia.collage.App;
import com.velritia.photoselector.util.ScreenUtils;

/**
 * Decodes bitmaps from files, the app's assets or encoded bytes. A missing or undecodable source
 * gives null.
 */
public class BitmapLoader {

    public static Bitmap loadFileBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return loadFileBitmap(path);
    }

    public static Bitmap load(String path) {
        return loadFileBitmap(path);
    }

    public static Bitmap loadAssetBitmap(String assetPath) {
        return ScreenUtils.loadAssetBitmap(App.getAppContext(), assetPath);
    }

    /**
     * Reads the image size from boundsData and decodes data, both the same encoded image, scaled
     * down by a power of two while both sides stay at least reqWidth and reqHeight.
     */
    public static Bitmap decodeBytes(byte[] boundsData, byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
