/*
 * Loads bitmaps for ImageSource and MediaCollection items by overriding the key and decode hooks
 * of the inherited ImageFetcher, and forces its work onto AsyncTask's serial executor. buildKey
 * ties each cache entry to the item's id and the fetcher's current imageHeight and imageWidth.
 * decodeBitmap passes those same sizes to the item's own loadBitmap. getFileName is separate from
 * this: it turns a content or file URI into a bare file name, resolving content URIs through the
 * MediaStore DATA column.
 */
package com.velritia.photoselector;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.velritia.photoselector.uicomp.ImageSource;
import com.velritia.photoselector.uicomp.MediaCollection;
import com.velritia.photoselector.util.ImageFetcher;

/**
 * Image fetcher that runs its work on a serial executor.
 */

public class EncryptImageFetcher  extends ImageFetcher {
    private final static String TAG = "EncryptImageFetcher";
    public static final String ENCRYPT_TYPE = "encrypt";
    /**
     * Kept for the resolver query in getFileName and for the loadBitmap calls in decodeBitmap.
     */
    private Context context;

    public EncryptImageFetcher(Context context, int maxImageSize, int maxLargeImageSize) {
        super(context, maxImageSize, maxLargeImageSize);
        initialize(context);
    }

    public EncryptImageFetcher(Context context, int maxImageSize) {
        super(context, maxImageSize);
        initialize(context);
    }


    /**
     * Both constructors call this after super, so the serial executor replaces whatever executor
     * the base constructor set up and decode tasks run one at a time.
     */
    private void initialize(Context context) {
        this.context=context;
        executor = AsyncTask.SERIAL_EXECUTOR;
    }


    /**
     * Returns null for any scheme other than content or file, and also when the content query
     * yields no cursor or no rows.
     */
    public String getFileName(Uri returnUri) {
        String fp = null;
        String scheme = returnUri.getScheme().toString();
        if (scheme.compareTo("content") == 0) {
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(returnUri, null, null,null,null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no DATA column; the finally block still closes the cursor.
                        String fp1 = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        returnUri = Uri.parse(fp1);
                        // Only the last path segment is kept, so a stored path of
                        // /storage/DCIM/a.jpg gives a.jpg.
                        fp = returnUri.getLastPathSegment().toString();
                    }
                } finally {
                    c.close();
                }
            }
        } else if (scheme.compareTo("file") == 0) {
            fp = returnUri.getLastPathSegment().toString();
        }
        return fp;
    }

    @Override
    protected String buildKey(Object data) {
        if (data instanceof ImageSource)  {
            // Putting the size into the key means the same source requested at another size gets
            // its own cache entry.
            return ((ImageSource)data).getId() + imageHeight + imageWidth;
        }
        else
            return String.valueOf(data);
    }

    @Override
    protected Bitmap decodeBitmap(Object data) {
        Bitmap bitmap = null;
        try {
            // MediaCollection is tested before ImageSource, so an object matching both loads
            // through the collection branch.
            if (data instanceof MediaCollection) {
                bitmap = ((MediaCollection) data).loadBitmap(context, imageWidth, imageHeight);
            }
            else if (data instanceof ImageSource) {
                ImageSource source = (ImageSource) data;
                bitmap = source.loadBitmap(context, imageWidth, imageHeight);
            }
        }
        catch (Exception ee) {
            // Failed
        }
        // Null when loading threw, since the exception is swallowed, or when data is neither
        // supported type.
        return bitmap;
    }


}
