/*
 * Loads images for ImageViews on a worker executor and delivers them on the main thread. loadImage
 * tags the view with a key and shows a memory-cache hit at once. Otherwise it queues a job, held
 * back while paused, that runs load: first the disk cache file, then the subclass's decodeBitmap,
 * with new results written to disk and memory. Until init runs, both caches are off and every load
 * decodes. decodeSampledBitmap is a static helper for reading content URIs at a reduced size.
 */
package com.velritia.photoselector.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads pictures into ImageViews off the main thread, scaled to imageWidth x imageHeight, with a
 * placeholder while loading, a memory cache and an optional disk cache (set up by init). Subclasses
 * say how an item is decoded (decodeBitmap) and keyed (buildKey).
 */
public abstract class ImageFetcher {
    /**
     * Protected so a subclass can run loads on another executor; setPauseWork also submits held
     * jobs to it.
     */
    protected Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    protected int imageWidth;
    protected int imageHeight;
    private final Context context;
    /**
     * Finished bitmaps are posted here because an ImageView may only be touched on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Jobs queued while paused hold no thread; setPauseWork(false) submits them in the order they
     * arrived and clears the list.
     */
    private final List<Runnable> pausedWork = new ArrayList<>();
    private boolean pauseWork;
    /**
     * 0 means no placeholder is shown while loading.
     */
    private int loadingResId;
    /**
     * Null until init, and while null loadImage and load skip memory caching.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Null unless init enabled the disk cache and the folder exists or could be made; while null,
     * load skips the disk.
     */
    private File diskCacheDir;

    public ImageFetcher(Context context, int maxImageSize) {
        this(context, maxImageSize, maxImageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this.context = context.getApplicationContext();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        loadingResId = resId;
    }

    public void init(FragmentManager fm, ImageLoaderConfig.Builder config) {
        // Budget in kilobytes: a 256 MB heap (262144 KB) at the default 0.1 gives 26214 KB.
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 * config.memoryPercent);
        memoryCache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts each bitmap in whole KB plus one, so even a tiny one costs at least 1 KB;
                // a 100x100 ARGB_8888 bitmap (40000 bytes) counts as 40.
                return value.getByteCount() / 1024 + 1;
            }
        };
        // mkdirs is tried only when the folder is missing; if it fails, the disk cache stays off.
        if (config.diskCacheEnabled && (config.diskCacheDir.isDirectory() || config.diskCacheDir.mkdirs())) {
            diskCacheDir = config.diskCacheDir;
        }
    }

    /**
     * While paused (e.g. the screen is in the background) new loads wait, without holding a
     * thread, and start when work resumes.
     */
    public void setPauseWork(boolean pause) {
        pauseWork = pause;
        if (pause) return;
        for (Runnable work : pausedWork) executor.execute(work);
        pausedWork.clear();
    }

    public void loadImage(Object data, final ImageView imageView) {
        if (data == null) return;
        // One key names both the memory entry and, hashed, the disk file.
        final String key = buildKey(data);
        Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
        // The tag is set before any early return, so an older load still running for this view no
        // longer matches and its result is dropped.
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingResId != 0) imageView.setImageResource(loadingResId);
        Runnable work = () -> {
            final Bitmap bitmap = load(key, data);
            mainHandler.post(() -> {
                // the view may have been given another item meanwhile
                if (bitmap != null && key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
            });
        };
        // While paused the job waits in pausedWork; otherwise it starts at once.
        if (pauseWork) pausedWork.add(work);
        else executor.execute(work);
    }

    private Bitmap load(String key, Object data) {
        // Disk files are named by the key's hash in hex, so equal keys share one file.
        File file = diskCacheDir != null ? new File(diskCacheDir, Integer.toHexString(key.hashCode())) : null;
        // A missing or unreadable file gives null and falls through to decoding.
        Bitmap bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            bitmap = decodeBitmap(data);
            if (bitmap != null && file != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Stored as JPEG at quality 90, so a later disk hit is a re-decoded JPEG
                    // rather than the decoder's own bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    // A failed write removes the partial file so a later load does not read it.
                    file.delete();
                }
            }
        }
        // Disk hits and fresh decodes both go into memory, so the next loadImage for this key
        // needs no job.
        if (bitmap != null && memoryCache != null) memoryCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * By default the key is the item's string form; subclasses override this when that string does
     * not identify the picture.
     */
    protected String buildKey(Object data) {
        return String.valueOf(data);
    }

    /**
     * Runs on the executor's thread; a null result is not cached and leaves the placeholder
     * showing.
     */
    protected abstract Bitmap decodeBitmap(Object data);

    /**
     * Decodes a picture at about the asked size (a power-of-two reduction that keeps both sides at
     * least as large) and turns it upright by its EXIF orientation. Null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight; each pass opens a
            // new stream because reading uses up the previous one.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int degrees = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (Exception ignored) {
            }
            // For 90 or 270 degrees the upright sides are swapped, so a stored 4000x3000 photo
            // turned by 90 is compared as 3000 wide and 4000 high.
            boolean turned = degrees == 90 || degrees == 270;
            int width = turned ? options.outHeight : options.outWidth;
            int height = turned ? options.outWidth : options.outHeight;
            int sample = 1;
            // Doubles while both halved sides still meet the request: 4000x3000 asked at 1000x1000
            // stops at 2 (2000x1500), since at 4 the height would be 750.
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // A null bitmap passes straight through, and an unturned one is returned as decoded.
            if (bitmap == null || degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any failure, such as a URI that cannot be opened, ends in null.
            return null;
        }
    }
}
