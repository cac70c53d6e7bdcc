package com.velritia.collage.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Stores a Bitmap in DiskCache as PNG; any image file under a key decodes back to a Bitmap (null
 * when it is no image).
 */
public class BitmapConverter implements DiskCache.Serializer {

    @Override
    public byte[] encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public Object decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
