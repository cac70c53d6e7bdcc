/*
 * An image view that paints a solid dark block over the part of the view to the right of a stored
 * rectangle's right edge. setRectF copies the rectangle and schedules a redraw, and onDraw draws
 * the image first with the block on top.
 */
package com.velritia.collage.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

public class VideoClipItemView extends AppCompatImageView {

    private RectF rect = null;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoClipItemView(Context context) {
        super(context);
        initPaint();
    }

    public VideoClipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoClipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#272727"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null && paint != null) {
            // Only rect.right is used; the block always spans the full view height, whatever the
            // rectangle's top and bottom are.
            canvas.drawRect(rect.right, 0, getWidth(), getHeight(), paint);
        }
    }

    public void setRectF(RectF rect) {
        if (this.rect != null && this.rect.equals(rect)) {
            return;
        }
        // A null argument is ignored and leaves the last rectangle in place; the values are
        // copied, so the caller may reuse its own object.
        if (rect != null) {
            if (this.rect == null) {
                this.rect = new RectF(rect);
            } else {
                this.rect.set(rect);
            }
            ViewCompat.postInvalidateOnAnimation(VideoClipItemView.this);
        }
    }
}
