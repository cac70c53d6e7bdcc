/*
 * Draws a white outline joining a sticker's four corners plus filled circles of one radius on
 * three of them, and tells whether a touch falls within one of those circles. The corner values
 * are copied in by setCornerPoints, so the frame moves only when that is called again.
 */
package com.velritia.collage.ui.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.velritia.collage.util.DensityUtils;

/**
 * Frame drawn over the selected text sticker, with its delete icon (red) at the top-left corner,
 * edit icon (green) at the top-right and rotate/scale icon (blue) at the bottom-right.
 */
public class TextStickerActionView extends View {

    /**
     * In the order left-top, right-top, right-bottom, left-bottom; index 3 gets no circle and no
     * hit test.
     */
    private final PointF[] corners = {new PointF(), new PointF(), new PointF(), new PointF()};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = DensityUtils.dp(12.0F);

    public TextStickerActionView(Context context) {
        super(context);
        paint.setStrokeWidth(DensityUtils.dp(1.5F));
    }

    public void setCornerPoints(PointF lt, PointF rt, PointF rb, PointF lb) {
        corners[0].set(lt);
        corners[1].set(rt);
        corners[2].set(rb);
        corners[3].set(lb);
        invalidate();
    }

    public boolean isOnDeleteIcon(int x, int y) {
        return isOnCorner(0, x, y);
    }

    public boolean isOnEditIcon(int x, int y) {
        return isOnCorner(1, x, y);
    }

    public boolean isOnRotateIcon(int x, int y) {
        return isOnCorner(2, x, y);
    }

    private boolean isOnCorner(int corner, int x, int y) {
        // A hit is any point within the radius of the corner, e.g. 10 px right and 5 px down is
        // about 11.2 px away, a hit for a 12 px radius.
        return Math.hypot(x - corners[corner].x, y - corners[corner].y) <= radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // The index wraps with % 4 so the last side joins left-bottom back to left-top.
            PointF a = corners[i], b = corners[(i + 1) % 4];
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawCircle(corners[i].x, corners[i].y, radius, paint);
        }
    }
}
