/*
 * Draws two vertical and two horizontal lines at the thirds of the view, only while showLines is
 * true. Both setters invalidate so changes show at once.
 */
package com.velritia.collage.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds guide lines over the camera preview, drawn while shown.
 */
public class TGuideGridView extends View {
    private final Paint paint = new Paint();
    private boolean showLines;

    public TGuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 1.5dp stroke converted to pixels with the display density.
        paint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
    }

    public void setGuideLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setGuideLineViewState(boolean show) {
        showLines = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showLines) return;
        int w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            // i = 1 and 2 give lines at one third and two thirds; float division keeps fractions,
            // so a 1000px width gives 333.3 and 666.7.
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
