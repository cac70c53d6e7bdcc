/*
 * The three setters store their value and invalidate; onDraw derives every size from the view's
 * width and height. It draws a white ring, then a coloured arc proportional to progress/maxTime
 * running clockwise from the top, then a filled centre dot that is red while recording and white
 * otherwise.
 */
package com.velritia.collage.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: a ring around a dot, red while recording, whose arc fills as the recording
 * nears its longest time.
 */
public class CircleButtonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Starts at 1 and is clamped to at least 1, so the sweep division never divides by zero.
     */
    private int maxTime = 1;
    private long progress;
    private boolean recording;

    public CircleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The longest recording, in the unit of setProgress (ms). */
    public void setMaxTime(int maxTime) {
        this.maxTime = Math.max(1, maxTime);
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width; the ring is inset by half a stroke so the stroke
        // stays inside the view.
        float stroke = getWidth() / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        ring.set(getWidth() / 2f - r + stroke / 2, getHeight() / 2f - r + stroke / 2,
                getWidth() / 2f + r - stroke / 2, getHeight() / 2f + r - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.rgb(255, 50, 237));
        // -90 starts at 12 o'clock, and progress is capped at maxTime. With maxTime 15000 and
        // progress 5000, the sweep is 120°.
        canvas.drawArc(ring, -90, 360f * Math.min(progress, maxTime) / maxTime, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? Color.RED : Color.WHITE);
        // The dot radius is r minus two strokes, leaving a gap inside the ring. For a 120px view,
        // the stroke is 10, r is 60 and the dot radius is 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke * 2, paint);
    }
}
