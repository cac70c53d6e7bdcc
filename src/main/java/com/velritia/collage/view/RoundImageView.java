/*
 * Cuts the picture to a rounded rectangle covering the whole view, and rebuilds that outline on
 * every draw so it follows the current size.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class RoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadiusDP(int radius) {
        // The radius is given in dp and kept in pixels: 8 dp at density 2 gives 16 px. Until it is
        // set, the radius stays 0 and the corners stay square.
        cornerRadius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without the reset, each draw would add another rectangle to the path.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must come before super.onDraw, or the image would be painted unclipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
