/*
 * Shows a picked photo composed into a picture-in-picture style and saves the result.
 * startWithPhoto passes the photo URI and style id as extras; onCreate loads the photo through
 * ImageTask, whose callback builds the style from the id, composes the picture and shows it. The
 * composed bitmap is kept in picture, which save writes to a file before opening the share screen;
 * until loading ends, save does nothing.
 */
package com.velritia.collage.pip.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.velritia.collage.model.PIPResInfo;
import com.velritia.collage.ui.common.BaseActivity;
import com.velritia.collage.ui.photoselector.ImageTask;
import com.velritia.collage.ui.share.PhotoShareActivity;
import com.velritia.collage.util.BitmapFileSaver;
import com.velritia.collage.util.ui.PhotoSourceProvider;
import com.velritia.collage.view.ImageCollageView;
import com.velritia.vhs.glitch.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The PIP style screen: the picked photo inside the frame of the style that resId names, through
 * the style's mask and under its foreground. The style's files are in the PIP folder named by
 * its resId. Save writes the picture and opens the share screen.
 */
public class PIPStyleActivity extends BaseActivity implements ImageTask.ImageTaskListener {

    private static final String EXTRA_PHOTO_URI = "photo_uri";
    private static final String EXTRA_RES_ID = "res_id";

    private ImageView previewView;
    private Bitmap picture;

    public static void startWithPhoto(Activity activity, String photoUri, int resId) {
        Intent intent = new Intent(activity, PIPStyleActivity.class);
        intent.putExtra(EXTRA_PHOTO_URI, photoUri);
        intent.putExtra(EXTRA_RES_ID, resId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_style);
        previewView = findViewById(R.id.iv_pip_preview);
        findViewById(R.id.btn_pip_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_pip_save).setOnClickListener(v -> save());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse(getIntent().getStringExtra(EXTRA_PHOTO_URI)));
        ImageTask task = new ImageTask();
        task.setListener(this);
        task.setSource(PhotoSourceProvider.getDefault());
        // The result arrives in onBitmapsLoaded, the listener set above; only one URI is passed,
        // so only the first bitmap is used.
        task.execute(uris);
    }

    @Override
    public void onBitmapsLoaded(ArrayList<Bitmap> bitmaps, int type) {
        // An empty result closes the screen, since there is no photo to compose.
        if (bitmaps.isEmpty()) {
            finish();
            return;
        }
        // A missing extra yields style id 0.
        int resId = getIntent().getIntExtra(EXTRA_RES_ID, 0);
        // The frame comes from the style's config.json (PIPResInfo reads it when none is given).
        PIPResInfo style = PIPResInfo.buildNetworkPIPResInfo(resId, null, "icon.png", "fg.png", "mask.png",
                String.valueOf(resId), null);
        picture = compose(bitmaps.get(0), style);
        previewView.setImageBitmap(picture);
    }

    /**
     * The photo fills the style's frame, cut to the frame's ratio around its middle, and shows
     * where the mask is white; the foreground covers the whole style.
     */
    private static Bitmap compose(Bitmap photo, PIPResInfo style) {
        Point size = style.getInfoSize();
        Rect frame = style.getMaskFrame();
        int w = frame.width();
        int h = frame.height();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap placed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // centerCrop gives the matrix that scales the photo to cover the w by h frame while
        // keeping its ratio.
        new Canvas(placed).drawBitmap(photo, ImageCollageView.centerCrop(photo.getWidth(), photo.getHeight(), new RectF(0, 0, w, h)), paint);
        int[] pixels = new int[w * h];
        int[] mask = new int[w * h];
        placed.getPixels(pixels, 0, w, 0, 0, w, h);
        // The mask is scaled to the frame size so that mask[i] and pixels[i] describe the same
        // point.
        Bitmap.createScaledBitmap(style.getMaskBitmap(), w, h, true).getPixels(mask, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int m = mask[i];
            // Coverage is mask alpha times mean RGB, scaled to 0 to 255: opaque white gives
            // 255*765/3/255 = 255, opaque 0xFF808080 gives 128, a transparent mask pixel gives 0;
            // multiplying before dividing keeps precision, and the largest product, 195075, fits
            // an int.
            int cover = (m >>> 24) * (((m >> 16) & 0xFF) + ((m >> 8) & 0xFF) + (m & 0xFF)) / 3 / 255;
            // The photo's alpha is scaled by coverage and its RGB kept: an opaque pixel under
            // coverage 128 gets alpha 255*128/255 = 128.
            pixels[i] = ((pixels[i] >>> 24) * cover / 255) << 24 | (pixels[i] & 0xFFFFFF);
        }
        placed.setPixels(pixels, 0, w, 0, 0, w, h);
        // The output has the style's full size on white, with the masked photo at the frame's
        // top-left corner and the foreground, when present, stretched over everything.
        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(placed, frame.left, frame.top, paint);
        Bitmap foreground = style.getFgBitmap();
        if (foreground != null) {
            canvas.drawBitmap(foreground, null, new Rect(0, 0, size.x, size.y), paint);
        }
        return result;
    }

    private void save() {
        if (picture == null) {
            return;
        }
        // When the saver returns null, no scan and no share screen follow.
        File file = BitmapFileSaver.saveBitmap(picture);
        if (file != null) {
            BitmapFileSaver.scanFile(file.getAbsolutePath(), this);
            PhotoShareActivity.start(this, Uri.fromFile(file));
        }
    }
}
