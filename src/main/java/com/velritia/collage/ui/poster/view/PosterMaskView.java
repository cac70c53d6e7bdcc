package com.velritia.collage.ui.poster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.velritia.vhs.glitch.R;

/**
 * One photo slot of a poster: the photo fills it (centre crop), turned and mirrored as the user
 * chose, and cut to the mask picture's alpha when there is one. Its tag is its index.
 */
public class PosterMaskView extends ImageView {
    private final Matrix transform = new Matrix();
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint();
    private Bitmap photo;
    private Bitmap mask;

    public PosterMaskView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(getResources().getColor(R.color.mid_blue));
    }

    void setMask(Bitmap mask) {
        this.mask = mask;
    }

    Bitmap getPhoto() {
        return photo;
    }

    /** The turn and mirroring stay with the slot, so a filtered copy of the photo keeps them. */
    void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap == null || transform.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true));
    }

    void transform(float degrees, float scaleX, float scaleY) {
        transform.postRotate(degrees);
        transform.postScale(scaleX, scaleY);
        setPhoto(photo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
        } else {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            super.onDraw(canvas);
            canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
            canvas.restoreToCount(layer);
        }
        if (isSelected()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
