/*
 * Draws one line of text centred in its frame on the poster canvas, with size, colour and font
 * taken from a TPhotoComposeInfo.TextInfo, and outlines the frame in white while active. The frame
 * is the rectangle x, y, w, h from that info. Text, colour and typeface can be replaced later, but
 * the size is fixed and set again on each draw, so the shrink for a long text never builds up.
 */
package com.velritia.collage.ui.poster.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.velritia.collage.ui.poster.model.TPhotoComposeInfo;

/**
 * A line of the poster's own text, centred in its frame and made smaller when it is wider than the
 * frame. The user may change its text, colour and typeface; fontName names its font for the font
 * list.
 */
public class PosterTextDecorate extends PosterDecorate {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private final String fontName;
    private final float size;
    private String text;

    PosterTextDecorate(TPhotoComposeInfo.TextInfo info) {
        super(new RectF(info.x, info.y, info.x + info.w, info.y + info.h));
        text = info.text;
        fontName = info.fontName;
        size = info.size;
        paint.setTextAlign(Paint.Align.CENTER);
        // An empty or null colour string gives black; any other is read by Color.parseColor.
        paint.setColor(TextUtils.isEmpty(info.color) ? Color.BLACK : Color.parseColor(info.color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    void setText(String text) {
        this.text = text;
    }

    void setColor(int color) {
        paint.setColor(color);
    }

    void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    @Override
    void draw(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(size);
            float width = paint.measureText(text);
            // Text width grows in proportion to size, so scaling by frame width over measured
            // width makes it about fit: size 60 measuring 300 px in a 200 px frame drops to 40.
            if (width > frame.width()) {
                paint.setTextSize(size * frame.width() / width);
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so taking half of ascent plus descent off the centre sets the
            // baseline where the glyphs' middle lands on the frame's centre.
            canvas.drawText(text, frame.centerX(), frame.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
        }
        if (isActive()) {
            canvas.drawRect(frame, borderPaint);
        }
    }
}
