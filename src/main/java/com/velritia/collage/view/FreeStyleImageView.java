package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo of the free collage, drawn through its own matrix (photo pixels to view pixels) so it
 * can be moved, scaled and turned. When selected it shows its outline, a delete button on the
 * top-left corner and a scale/turn handle on the bottom-right corner. Each new bitmap is kept so
 * that undo and redo can step through the photo's edits.
 */
public class FreeStyleImageView extends View {

    private final Matrix matrix = new Matrix();
    private final List<Bitmap> history = new ArrayList<>();
    private int current = -1;
    private boolean border;

    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius = DensityUtils.dp2px(12);

    public FreeStyleImageView(Context context, Bitmap bitmap) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtils.dp2px(1.5f));
        framePaint.setColor(getResources().getColor(R.color.mid_blue));
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(getResources().getColor(R.color.mid_blue));
        history.add(bitmap);
        current = 0;
    }

    public Bitmap getBitmap() {
        return history.get(current);
    }

    public Matrix getPhotoMatrix() {
        return matrix;
    }

    /**
     * Fits the photo inside the box (left, top, width, height), centred, upright.
     */
    public void fitInto(float left, float top, float width, float height) {
        Bitmap bitmap = getBitmap();
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(left + (width - bitmap.getWidth() * scale) / 2, top + (height - bitmap.getHeight() * scale) / 2);
        invalidate();
    }

    /**
     * A new bitmap in the same place and turn. keepPixelScale keeps the size of a pixel (a crop
     * shows at the size it had in the photo); otherwise the photo keeps its shown width.
     */
    public void replaceBitmap(Bitmap bitmap, boolean keepPixelScale) {
        while (history.size() > current + 1) {
            history.remove(history.size() - 1);
        }
        history.add(bitmap);
        show(current + 1, keepPixelScale);
    }

    /**
     * Undo and redo keep the size of a pixel, so an undone crop shows the photo as it was.
     */
    public boolean undo() {
        return current > 0 && show(current - 1, true);
    }

    public boolean redo() {
        return current < history.size() - 1 && show(current + 1, true);
    }

    private boolean show(int index, boolean keepPixelScale) {
        Bitmap old = getBitmap();
        Bitmap bitmap = history.get(index);
        float factor = keepPixelScale ? 1 : old.getWidth() / (float) bitmap.getWidth();
        matrix.preTranslate(old.getWidth() / 2f, old.getHeight() / 2f);
        matrix.preScale(factor, factor);
        matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        current = index;
        invalidate();
        return true;
    }

    public void setBorder(boolean border) {
        this.border = border;
        invalidate();
    }

    /**
     * The photo's corners in view pixels: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        Bitmap bitmap = getBitmap();
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public float[] getCenter() {
        Bitmap bitmap = getBitmap();
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getBitmap().getWidth() && point[1] <= getBitmap().getHeight();
    }

    public boolean isOnDeleteButton(float x, float y) {
        float[] points = corners();
        return Math.hypot(x - points[0], y - points[1]) <= handleRadius * 1.5f;
    }

    public boolean isOnHandle(float x, float y) {
        float[] points = corners();
        return Math.hypot(x - points[4], y - points[5]) <= handleRadius * 1.5f;
    }

    public void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    public void scaleAndTurn(float scale, float degrees, float px, float py) {
        matrix.postScale(scale, scale, px, py);
        matrix.postRotate(degrees, px, py);
        invalidate();
    }

    /**
     * The photo alone (with its border), as it goes into the saved collage.
     */
    public void drawPhoto(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, photoPaint);
        if (border) {
            float width = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.05f;
            borderPaint.setStrokeWidth(width);
            canvas.drawRect(width / 2, width / 2, bitmap.getWidth() - width / 2, bitmap.getHeight() - width / 2, borderPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPhoto(canvas);
        if (!isSelected()) {
            return;
        }
        float[] points = corners();
        Path outline = new Path();
        outline.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            outline.lineTo(points[i], points[i + 1]);
        }
        outline.close();
        canvas.drawPath(outline, framePaint);
        canvas.drawCircle(points[0], points[1], handleRadius, deletePaint);
        canvas.drawCircle(points[4], points[5], handleRadius, handlePaint);
    }
}
