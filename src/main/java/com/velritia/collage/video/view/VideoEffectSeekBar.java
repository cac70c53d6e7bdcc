/*
 * Custom view holding one shared Paint and a helper that fills a colored band between two x
 * positions; onDraw itself only defers to View.
 */
package com.velritia.collage.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class VideoEffectSeekBar extends View{

    private int padding = 5;
    private Paint paint;

    public VideoEffectSeekBar(Context context) {
        super(context);
        initPaint(context);
    }

    public VideoEffectSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public VideoEffectSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();

    }

    /**
     * The band is inset by padding at the top and bottom, so a height of 60 fills y 5 to 55. It
     * overwrites the shared paint's color.
     */
    private void drawSegment(Canvas canvas, int color, int left, int right) {
        paint.setColor(color);
        canvas.drawRect(left, padding, right, getMeasuredHeight() - padding, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
