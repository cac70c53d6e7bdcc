/*
 * Draws the image as usual, and while the view is selected adds a 3 dp mid blue outline around its
 * bounds, so callers mark an item just by calling setSelected.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

/**
 * Image item of the background and pattern lists; a selected item is framed.
 */
public class StatusImageView extends AppCompatImageView {

    private final Paint framePaint = new Paint();

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With STROKE style, drawRect paints only the outline and leaves the picture visible.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtils.dpToPx(3));
        framePaint.setColor(getResources().getColor(R.color.mid_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn after the image so it lies on top.
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }
}
