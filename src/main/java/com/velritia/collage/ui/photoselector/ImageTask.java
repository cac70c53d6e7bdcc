package com.velritia.collage.ui.photoselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.velritia.collage.App;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.photoselector.util.ImageFetcher;

import java.util.ArrayList;

/**
 * Decodes the chosen photos for an editor, off the main thread: each URI in turn, upright and no
 * larger than the target size on its longer side. The result comes on the main thread in input
 * order, with the type given to setType; if any photo cannot be read, the failure callback runs
 * and the result is an empty list, so that indices never shift.
 */
public class ImageTask extends AsyncTask<ArrayList<Uri>, Integer, ArrayList<Bitmap>> {

    /**
     * Its users name the callbacks differently; each overrides its own names, and every name
     * hands on to the next one of the same callback.
     */
    public interface ImageTaskListener {
        default void onProcessStart(int type) {
            onProcessStarted(type);
        }

        default void onProcessStarted(int type) {
            onScanProgress(type);
        }

        default void onScanProgress(int type) {
            onProgress(type);
        }

        default void onProgress(int type) {
        }

        default void onProcessFailed(int type) {
            onScanError(type);
        }

        default void onScanError(int type) {
            onLoadFailed(type);
        }

        default void onLoadFailed(int type) {
        }

        default void onImagesProcessed(ArrayList<Bitmap> bitmaps, int type) {
            onCropResult(bitmaps, type);
        }

        default void onCropResult(ArrayList<Bitmap> bitmaps, int type) {
            onPhotosChosen(bitmaps, type);
        }

        default void onPhotosChosen(ArrayList<Bitmap> bitmaps, int type) {
            onBitmapsLoaded(bitmaps, type);
        }

        default void onBitmapsLoaded(ArrayList<Bitmap> bitmaps, int type) {
            onProcessFinished(bitmaps, type);
        }

        default void onProcessFinished(ArrayList<Bitmap> bitmaps, int type) {
        }
    }

    private ImageTaskListener listener;
    private ArrayList<Uri> uris;
    private int type;
    private int targetSize = PhotoSourceProvider.getDefault();
    private int maxCount = Integer.MAX_VALUE;
    private final Context context = App.getAppContext();

    public void setListener(ImageTaskListener listener) {
        this.listener = listener;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    /** 0: the first load of all photos; 1: one photo replaced. Handed back with the result. */
    public void setType(int type) {
        this.type = type;
    }

    public void setTargetSize(int size) {
        targetSize = size;
    }

    public void setMaxSize(int size) {
        setTargetSize(size);
    }

    public void setPhotoSource(int size) {
        setTargetSize(size);
    }

    public void setSource(int size) {
        setTargetSize(size);
    }

    public void setSourceProvider(int size) {
        setTargetSize(size);
    }

    /** Only the first maxCount photos are decoded. */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onProcessStart(type);
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        ArrayList<Uri> list = params.length > 0 && params[0] != null ? params[0] : uris;
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; list != null && i < list.size() && i < maxCount; i++) {
            Bitmap bitmap = ImageFetcher.decodeSampledBitmap(context, list.get(i), targetSize, targetSize);
            if (bitmap == null) return null;
            float scale = (float) targetSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (listener == null) return;
        if (bitmaps == null) {
            listener.onProcessFailed(type);
            bitmaps = new ArrayList<>();
        }
        listener.onImagesProcessed(bitmaps, type);
    }
}
