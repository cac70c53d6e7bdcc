/*
 * Keeps one text sticker's centre, scale and rotation and builds a matrix from them that maps the
 * text's own box, centred on the origin, into view coordinates. refresh measures the text into
 * that box, then recomputes the matrix and the four mapped corners that containsPoint and the
 * action frame use. Position, scale and rotation setters only change fields; drawing and corners
 * follow only after applyTransform and updateCornerPoints, which refresh runs in that order.
 * drawOnCanvas paints background, shadow, stroke and fill for each line, and can render at a
 * larger scale for saving.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.ui.custom.text.helpr.FontManager;
import com.velritia.collage.ui.custom.text.helpr.TextFontInfo;
import com.velritia.collage.util.DensityUtils;

/**
 * One text sticker, drawn over the whole compose view at its own centre, scale and rotation. The
 * style (colours, stroke, shadow, background) lives in its StickerLayoutInfo. Rotation and scale
 * changes are relative to the last saveTransform.
 */
public class TextStickerView extends View {

    public interface StickerListener {
        void onStickerSelected(TextStickerView sticker);
    }

    private final StickerLayoutInfo layoutInfo = new StickerLayoutInfo();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The background pattern's image, read once when the pattern is set, not on every draw. */
    private Bitmap bgImage;
    /**
     * Maps text-box coordinates to view coordinates; only applyTransform changes it.
     */
    private final Matrix matrix = new Matrix();
    private final PointF center = new PointF();
    private final RectF textBox = new RectF();
    /**
     * Mapped corners of textBox, overwritten in place by updateCornerPoints; the getters below
     * hand out these same objects.
     */
    private final PointF lt = new PointF(), rt = new PointF(), rb = new PointF(), lb = new PointF();
    /**
     * savedScale and savedRotation hold the values at the last saveTransform, the base that
     * gesture updates are relative to.
     */
    private float scale = 1f, rotation, savedScale = 1f, savedRotation;
    private StickerListener listener;

    public TextStickerView(Context context) {
        super(context);
        // A new sticker starts with white text and no stroke or shadow.
        layoutInfo.textColor = Color.WHITE;
        layoutInfo.strokeColor = Color.TRANSPARENT;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public StickerLayoutInfo getStickerLayoutInfo() {
        return layoutInfo;
    }

    public void saveTransform() {
        savedScale = scale;
        savedRotation = rotation;
    }

    public void moveBy(int dx, int dy) {
        center.offset(dx, dy);
    }

    public void setPosition(int x, int y) {
        center.set(x, y);
    }

    public void setImageRotate(float degrees) {
        // Relative to the saved angle, not cumulative: with 30 saved, calls with 15 then 20 give
        // 45 and then 50.
        rotation = savedRotation + degrees;
    }

    public void setImageScale(float factor) {
        // Saved scale 2 with factor 1.5 gives 3; the factor is not applied on top of the last
        // call.
        scale = savedScale * factor;
    }

    public void setNewScale(float newScale) {
        // Sets the base as well, so a later setImageScale multiplies this value.
        scale = savedScale = newScale;
    }

    public void applyTransform() {
        // Scale and rotate about the origin, which is the text box's centre, then move it to
        // center, so the sticker turns about its own middle.
        matrix.setScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(center.x, center.y);
        // The angle is also kept in the layout info along with the style.
        layoutInfo.rotation = rotation;
        invalidate();
    }

    public void updateCornerPoints() {
        // Corners as x,y pairs in the order left-top, right-top, right-bottom, left-bottom.
        float[] pts = {textBox.left, textBox.top, textBox.right, textBox.top,
                textBox.right, textBox.bottom, textBox.left, textBox.bottom};
        matrix.mapPoints(pts);
        lt.set(pts[0], pts[1]);
        rt.set(pts[2], pts[3]);
        rb.set(pts[4], pts[5]);
        lb.set(pts[6], pts[7]);
    }

    public PointF getCenterPoint() {
        // A copy, so callers cannot move the sticker through it.
        return new PointF(center.x, center.y);
    }

    public PointF getLTpt() {
        return lt;
    }

    public PointF getRTpt() {
        return rt;
    }

    public PointF getRBpt() {
        return rb;
    }

    public PointF getLBpt() {
        return lb;
    }

    public boolean containsPoint(int x, int y) {
        // Uses the corners from the last updateCornerPoints, so a move is not seen here until that
        // has run again.
        return QuadrangleUtil.isInsideQuadrangleF(lt, rt, rb, lb, new PointF(x, y));
    }

    public String getText() {
        return layoutInfo.labelText;
    }

    public void resetLabelText() {
        layoutInfo.labelText = layoutInfo.defaultText;
    }

    public void setLabelTextStr(String text) {
        layoutInfo.labelText = text;
    }

    /** 0 or less selects the default size. */
    public void setFontLabelSize(float size) {
        // The paint takes the size only in refresh, so the new size shows after that runs.
        layoutInfo.textSize = size > 0 ? size : DensityUtils.dp(60.0F);
    }

    public void setFontLabelFontInfo(TextFontInfo fontInfo) {
        // Text widths change with the typeface, so refresh is needed for the box to fit the text
        // again.
        paint.setTypeface(FontManager.getTypeface(getContext(), fontInfo));
    }

    public void setTextColor(int color) {
        layoutInfo.textColor = color;
    }

    public void setLabelStrokeColor(int color) {
        layoutInfo.strokeColor = color;
    }

    public void setLabelStrokeSize(int width) {
        layoutInfo.strokeWidth = width;
    }

    public void setShadowLabelColor(int color) {
        layoutInfo.shadowColor = color;
    }

    public void setShadowLabelVal(int offset) {
        layoutInfo.shadowOffset = offset;
    }

    public void setBGTexture(PatternInfo pattern) {
        layoutInfo.setPattern(pattern);
        // A colour pattern keeps no bitmap; drawing then uses the pattern's bgColor.
        bgImage = pattern == null || pattern.isColor() ? null : pattern.getImageBitmap();
    }

    /** Measures the text again and moves the corners to it. */
    public void refresh() {
        paint.setTextSize(layoutInfo.textSize);
        // The -1 limit keeps trailing empty lines, so "Hi\n" counts as two lines and the box grows
        // for the blank one.
        String[] lines = getText().split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // Ascent is negative, so descent minus ascent is the full height of one line.
        float height = (paint.descent() - paint.ascent()) * lines.length;
        // Padding on each side is a quarter of the text size, e.g. 25 px around text of size 100
        // px.
        float padding = layoutInfo.textSize / 4;
        textBox.set(-width / 2 - padding, -height / 2 - padding, width / 2 + padding, height / 2 + padding);
        // The matrix must be current before the corners are mapped through it.
        applyTransform();
        updateCornerPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOnCanvas(canvas, 1f, null);
    }

    /**
     * Draws the sticker with its view position multiplied by scale (picture pixels per view
     * pixel).
     */
    public void drawOnCanvas(Canvas canvas, float scale, Paint unused) {
        canvas.save();
        // Scaling before concat multiplies the sticker's position too: with scale 2 a centre at
        // (100, 50) lands at (200, 100).
        canvas.scale(scale, scale);
        canvas.concat(matrix);
        PatternInfo pattern = layoutInfo.pattern;
        if (pattern != null) {
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (bgImage != null) {
                // The shader works in the sticker's coordinates after concat, so the repeating
                // tile turns and scales with the text.
                bgPaint.setShader(new BitmapShader(bgImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else {
                bgPaint.setColor(pattern.bgColor);
            }
            canvas.drawRect(textBox, bgPaint);
        }
        // Stroke width and shadow offset are in fiftieths of the text size.
        float unit = layoutInfo.textSize / 50;
        float lineHeight = paint.descent() - paint.ascent();
        String[] lines = getText().split("\n", -1);
        // First baseline is the block's top edge minus ascent; with 2 lines of height 100 and
        // ascent -80 it is -100 + 80 = -20, and the next is 80.
        float y = -lineHeight * lines.length / 2 - paint.ascent();
        for (String line : lines) {
            // Each line is centred on x = 0 by its own width.
            float x = -paint.measureText(line) / 2;
            paint.setStyle(Paint.Style.FILL);
            if (layoutInfo.shadowColor != Color.TRANSPARENT) {
                paint.setColor(layoutInfo.shadowColor);
                // Shifted by the same amount right and down; text size 150 gives a unit of 3, so
                // offset 4 moves the shadow 12 px each way.
                canvas.drawText(line, x + layoutInfo.shadowOffset * unit, y + layoutInfo.shadowOffset * unit, paint);
            }
            if (layoutInfo.strokeColor != Color.TRANSPARENT && layoutInfo.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(layoutInfo.strokeWidth * unit);
                paint.setColor(layoutInfo.strokeColor);
                canvas.drawText(line, x, y, paint);
                // Back to fill so the fill drawn next covers the inner half of the stroke.
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(layoutInfo.textColor);
            // Fill goes last so it sits on top of shadow and stroke.
            canvas.drawText(line, x, y, paint);
            y += lineHeight;
        }
        // Undoes scale and concat so later drawing on the canvas is not shifted.
        canvas.restore();
    }
}
