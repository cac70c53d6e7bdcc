/*
 * Keeps a crop frame in the image's coordinates (width by height) and shows it through
 * imageView.setFrame after each change. initTool adds one option per ratio and starts in free
 * mode. A touch either resizes the frame from the grabbed corner, with the opposite corner fixed,
 * or moves the frame while keeping it inside the image. getResult cuts the frame's rounded
 * rectangle out of result.
 */
package com.velritia.collage.ui.crop;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.custom.OnFilterActionListener;
import com.velritia.collage.ui.tusdk.edit.EditToolFragment;
import com.velritia.vhs.glitch.R;

/**
 * Crops the picture to a frame: a ratio (or none) puts the largest frame of it in the middle; a
 * drag inside the frame moves it, a drag at a corner resizes it, keeping the ratio.
 */
public class CropFragment extends EditToolFragment {

    /** Width and height of each ratio; 0:0 is free. */
    private static final int[][] RATIOS = {{0, 0}, {1, 1}, {3, 4}, {4, 3}, {9, 16}, {16, 9}};

    /**
     * Kept inside 0..width by 0..height: setRatio centres it, moves are clamped, and touch points
     * are clamped before any resize.
     */
    private final RectF frame = new RectF();
    /**
     * Width over height; 0 lets the frame take any shape.
     */
    private float ratio;
    /**
     * Decided once on ACTION_DOWN and kept for the whole drag.
     */
    private boolean resizing;
    /**
     * The corner opposite the grabbed one, which stays put while resizing.
     */
    private float anchorX;
    private float anchorY;
    /**
     * The previous touch point. A move drags the frame only if this point lies inside it.
     */
    private float lastX;
    private float lastY;

    public static CropFragment newInstance(OnFilterActionListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public static CropFragment newInstance(OnEditResultListener listener) {
        CropFragment fragment = new CropFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.lsq_edit_entry_cuter;
    }

    @Override
    protected void initTool() {
        for (int[] r : RATIOS) {
            // Free mode is shown by its string and the others as w:h, such as 16:9. Each lambda
            // captures the r of its own loop pass.
            addOption(r[0] == 0 ? getString(R.string.lsq_crop_free) : r[0] + ":" + r[1],
                    v -> setRatio(r[0] == 0 ? 0 : (float) r[0] / r[1]));
        }
        // Starts in free mode, so the first frame covers the whole image.
        setRatio(0);
    }

    private void setRatio(float ratio) {
        this.ratio = ratio;
        float w = width;
        float h = height;
        if (ratio > 0) {
            // Finds the largest frame of the ratio that fits. For a 1000x500 image at 1:1, 2.0 >
            // 1, so w becomes 500 and the frame is 500x500 with its left edge at 250.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        frame.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        imageView.setFrame(frame);
    }

    @Override
    public void onImageTouch(int action, float x, float y) {
        x = Math.max(0, Math.min(x, width));
        y = Math.max(0, Math.min(y, height));
        if (action == MotionEvent.ACTION_DOWN) {
            // A corner is grabbed within a tenth of the shorter side; the opposite corner stays.
            float reach = Math.min(width, height) / 10f;
            boolean nearLeft = Math.abs(x - frame.left) < reach;
            boolean nearTop = Math.abs(y - frame.top) < reach;
            // A vertical and a horizontal edge must both be near, so only the four corners resize;
            // a touch near a single edge moves the frame instead.
            resizing = (nearLeft || Math.abs(x - frame.right) < reach) && (nearTop || Math.abs(y - frame.bottom) < reach);
            // Near the left edge, the right edge becomes the anchor. Otherwise the left edge is
            // the anchor, which also covers a grabbed right edge.
            anchorX = nearLeft ? frame.right : frame.left;
            anchorY = nearTop ? frame.bottom : frame.top;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (resizing) {
                resize(x, y);
            } else if (frame.contains(lastX, lastY)) {
                // Each step is clamped so the frame stops at the image edges. With left at 10 and
                // a step of -30, the frame moves only -10.
                frame.offset(Math.max(-frame.left, Math.min(x - lastX, width - frame.right)),
                        Math.max(-frame.top, Math.min(y - lastY, height - frame.bottom)));
            }
            imageView.setFrame(frame);
        }
        // Stored for every action, including ACTION_DOWN, so the first move measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
    }

    private void resize(float x, float y) {
        // The dragged box spans from the anchor to the clamped finger.
        float w = Math.abs(x - anchorX);
        float h = Math.abs(y - anchorY);
        if (ratio > 0) {
            // The ratio's frame inside the dragged box, so that it stays in the picture.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        // Skips boxes under one pixel on either side, so the last frame stays when the finger
        // comes back to the anchor.
        if (w < 1 || h < 1) {
            return;
        }
        // The frame grows from the anchor toward whichever side the finger is on.
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        frame.set(left, top, left + w, top + h);
    }

    @Override
    protected Bitmap getResult() {
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        // Rounding can push the far edge a pixel past the image. In a 999-wide image, left 100.4
        // rounds to 100 and width 899.7 rounds to 900; the min cuts the width to 899.
        return Bitmap.createBitmap(result, left, top, Math.min(Math.round(frame.width()), width - left),
                Math.min(Math.round(frame.height()), height - top));
    }
}
