/*
 * Keeps a z-ordered list of Sticker records, each holding its info, its decoded bitmap and a
 * matrix from bitmap pixels to view pixels. ACTION_DOWN picks what to do: delete the selected
 * sticker, begin rotate/scale on it, or select the topmost sticker under the finger for moving.
 * ACTION_MOVE applies the mode chosen on DOWN, using the shared selected, mode, lastPoint, center
 * and startMatrix fields. onDraw renders through drawStickers at scale 1 and then adds the frame
 * and handles. Export calls drawStickers directly with the picture scale.
 */
package com.velritia.collage.stickers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velritia.collage.stickers.info.StickerInfo;
import com.velritia.collage.util.DensityUtils;

import java.util.ArrayList;

/**
 * Image stickers laid over a picture. The selected sticker has a frame with a delete handle at its
 * top-left corner and a rotate/scale handle at its bottom-right corner; dragging it elsewhere moves
 * it. drawStickers paints the stickers, without frame, into the saved picture.
 */
public class StickerComposeView extends FrameLayout {

    public interface StickerActionListener {
        /** The sticker touched, or null once nothing is selected. */
        void onStickerAction(StickerInfo info);
    }

    /**
     * matrix maps bitmap space to view space; hit tests work on its inverse.
     */
    private static class Sticker {
        StickerInfo info;
        Bitmap bitmap;
        Matrix matrix = new Matrix();

        /** Corners in view coordinates: left-top, right-top, right-bottom, left-bottom. */
        float[] corners() {
            // Corners start in bitmap space and are mapped in place, so pair 0-1 is the left-top
            // corner and pair 4-5 the right-bottom one.
            float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(pts);
            return pts;
        }

        boolean contains(float x, float y) {
            // Maps the touch back into bitmap space so that rotated or scaled stickers are tested
            // against their real rectangle. For example, with scale 0.5 and translate (100,100),
            // the point (150,120) maps to (100,40), which is inside a 300x200 bitmap.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }
    }

    /**
     * List order is draw order: the last sticker is on top. The touch search runs from the end,
     * and a picked sticker is moved to the end.
     */
    private final ArrayList<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both as the drawn handle size and as the hit radius for the handles.
     */
    private final float handleRadius = DensityUtils.dp(12.0F);
    private Sticker selected;
    private StickerActionListener listener;

    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_ROTATE = 2;
    private int mode = MODE_NONE;
    private final PointF lastPoint = new PointF();
    private final PointF center = new PointF();
    /**
     * The selected sticker's matrix when rotation began; each MOVE rebuilds from it instead of
     * adding to the previous step.
     */
    private final Matrix startMatrix = new Matrix();

    public StickerComposeView(Context context) {
        this(context, null);
    }

    public StickerComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtils.dp(1.5F));
        framePaint.setColor(Color.WHITE);
    }

    public void setStickerViewActionLisener(StickerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Places the sticker in the middle, its longer side a third of the view's shorter side.
     */
    public void addSticker(StickerInfo info, boolean select) {
        // Nothing is added when info is null or its bitmap can't be loaded.
        Bitmap bitmap = info == null ? null : info.getSrcBitmap();
        if (bitmap == null) {
            return;
        }
        Sticker sticker = new Sticker();
        sticker.info = info;
        sticker.bitmap = bitmap;
        // For a 1080x1920 view and a 500x250 bitmap: min 1080 / 3 = 360, then 360 / 500 gives a
        // scale of 0.72, so the sticker is 360x180 and is translated to ((1080-360)/2,
        // (1920-180)/2) = (360, 870).
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        stickers.add(sticker);
        // The new sticker is last in the list, so it is on top; with select false the current
        // selection is kept.
        if (select) {
            selected = sticker;
        }
        invalidate();
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    public void clearStickers() {
        stickers.clear();
        clearSelection();
    }

    /**
     * Draws every sticker with its view position multiplied by scale (picture pixels per view
     * pixel).
     */
    public void drawStickers(Canvas canvas, float scale, Paint paint) {
        for (Sticker sticker : stickers) {
            // The copy keeps the on-screen matrix unchanged. postScale after it multiplies view
            // positions, so at scale 2 a sticker at (360,870) lands at (720,1740) in the picture.
            Matrix matrix = new Matrix(sticker.matrix);
            matrix.postScale(scale, scale);
            canvas.drawBitmap(sticker.bitmap, matrix, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStickers(canvas, 1f, null);
        if (selected != null) {
            float[] c = selected.corners();
            // Joins each corner to the next, and the modulo 8 wraps the last corner back to the
            // first.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // Red marks the left-top delete handle and blue the right-bottom rotate/scale handle,
            // matching the corners isOnHandle checks.
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    private boolean isOnHandle(float x, float y, int corner) {
        // corner is an index 0 to 3 in the order of corners(); the touch hits when it is within
        // handleRadius of that corner.
        float[] c = selected.corners();
        return Math.hypot(x - c[corner * 2], y - c[corner * 2 + 1]) <= handleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // Delete is checked before rotate, so where the two handles overlap on a tiny
                // sticker, delete wins.
                if (selected != null && isOnHandle(x, y, 0)) {
                    stickers.remove(selected);
                    selected = null;
                    invalidate();
                    if (listener != null) {
                        listener.onStickerAction(null);
                    }
                    return true;
                }
                if (selected != null && isOnHandle(x, y, 2)) {
                    float[] c = selected.corners();
                    // The midpoint of the left-top to right-bottom diagonal is the sticker's
                    // centre, and rotation and scaling pivot on it.
                    center.set((c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
                    startMatrix.set(selected.matrix);
                    mode = MODE_ROTATE;
                } else {
                    // A touch away from the handles drops the selection first, so tapping empty
                    // space deselects.
                    selected = null;
                    for (int i = stickers.size() - 1; i >= 0; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            selected = stickers.remove(i);
                            stickers.add(selected);
                            mode = MODE_MOVE;
                            break;
                        }
                    }
                }
                lastPoint.set(x, y);
                invalidate();
                if (listener != null) {
                    // The listener hears every DOWN, with null when the touch hit nothing or when
                    // a handle touch follows no selection.
                    listener.onStickerAction(selected == null ? null : selected.info);
                }
                // Returning false when nothing is selected means Android sends no further events
                // of this gesture here.
                return selected != null;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Moves by the delta since the last event and then advances lastPoint.
                    selected.matrix.postTranslate(x - lastPoint.x, y - lastPoint.y);
                    lastPoint.set(x, y);
                } else if (mode == MODE_ROTATE) {
                    // lastPoint stays at the down point during rotation, so scale and angle are
                    // measured from the gesture's start. A finger that started 100px from centre
                    // and is now 150px away and 90° further round gives scale 1.5 and 90°.
                    // Math.max(start, 1) avoids dividing by nearly zero.
                    double start = Math.hypot(lastPoint.x - center.x, lastPoint.y - center.y);
                    float scale = (float) (Math.hypot(x - center.x, y - center.y) / Math.max(start, 1));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x)
                            - Math.atan2(lastPoint.y - center.y, lastPoint.x - center.x));
                    // Reset, then scale, then rotate, both around the centre, so repeated MOVEs do
                    // not compound.
                    selected.matrix.set(startMatrix);
                    selected.matrix.postScale(scale, scale, center.x, center.y);
                    selected.matrix.postRotate(degrees, center.x, center.y);
                }
                invalidate();
                return mode != MODE_NONE;
            default:
                // UP, CANCEL and every other action end the mode, so later MOVEs of that gesture
                // do nothing.
                mode = MODE_NONE;
                return true;
        }
    }
}
