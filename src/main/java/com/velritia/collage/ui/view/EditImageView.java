/*
 * Scales the bitmap by the largest factor that fits both view sides and centres it; the matrix and
 * its inverse are rebuilt on every draw and every touch, so a new bitmap or view size needs
 * nothing more. When a frame is set it is mapped into view coordinates, the four bands around it
 * are shaded and it is outlined. Touches go back through the inverse into bitmap pixels before
 * reaching the listener, so a reported point can lie outside the picture.
 */
package com.velritia.collage.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture of an edit tool fitted and centred, with the tool's frame over it if it has
 * one (the rest of the picture dimmed), and reports touches in the picture's own pixels.
 */
public class EditImageView extends View {

    public interface OnImageTouchListener {
        void onImageTouch(int action, float x, float y);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    /**
     * Reused on each draw to hold the frame in view coordinates, so drawing allocates no
     * rectangle.
     */
    private final RectF shownFrame = new RectF();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private Bitmap bitmap;
    private RectF frame;
    private OnImageTouchListener listener;

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setColor(0xFFFFFFFF);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The frame in picture pixels; null shows none. */
    public void setFrame(RectF frame) {
        this.frame = frame;
        invalidate();
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        this.listener = listener;
    }

    private void fit() {
        // A 1000 x 500 bitmap in a 500 x 500 view gets scale 0.5 and sits 125 px down from the
        // top.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (frame != null) {
            RectF r = shownFrame;
            matrix.mapRect(r, frame);
            // Full-width bands above and below the frame, then the pieces left and right of it
            // between them, so no area is shaded twice.
            canvas.drawRect(0, 0, getWidth(), r.top, shade);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, r.top, r.left, r.bottom, shade);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shade);
            canvas.drawRect(r, border);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With false returned for the down event, the view gets no more events of that gesture.
        if (bitmap == null || listener == null) {
            return false;
        }
        fit();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // The masked action has the pointer index bits removed, so tools can compare it straight
        // with MotionEvent constants.
        listener.onImageTouch(event.getActionMasked(), point[0], point[1]);
        return true;
    }
}
