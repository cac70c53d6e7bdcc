package com.velritia.collage.ui.smudge;

import android.view.MotionEvent;

import com.velritia.collage.ui.tusdk.edit.EditToolFragment;

/**
 * A tool that paints where the finger goes: a round dab at the touch and along the way, a quarter
 * of the brush radius apart.
 */
public abstract class BrushFragment extends EditToolFragment {

    protected int radius;
    private float lastX;
    private float lastY;

    /** Paints one dab at (x, y), the previous dab having been at (fromX, fromY). */
    protected abstract void dab(int fromX, int fromY, int x, int y);

    @Override
    protected void initTool() {
        radius = Math.max(4, Math.min(width, height) / 25);
    }

    @Override
    public void onImageTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            dab(Math.round(x), Math.round(y), Math.round(x), Math.round(y));
        } else if (action == MotionEvent.ACTION_MOVE) {
            int steps = (int) Math.max(1, Math.ceil(Math.hypot(x - lastX, y - lastY) * 4 / radius));
            for (int s = 1; s <= steps; s++) {
                dab(Math.round(lastX + (x - lastX) * (s - 1) / steps), Math.round(lastY + (y - lastY) * (s - 1) / steps),
                        Math.round(lastX + (x - lastX) * s / steps), Math.round(lastY + (y - lastY) * s / steps));
            }
        }
        lastX = x;
        lastY = y;
        showPixels();
    }
}
