/*
 * Draws a video trim bar with two draggable handles around a selected range, dimmed masks outside
 * it, and a playback cursor line, and reports changes to an OnSeekBarChangedListener as fractions
 * of the view width. layoutRects derives every rectangle from leftProgress and rightProgress at
 * measure time or on refresh(). Touch handling then edits the rectangles directly and recomputes
 * the fractions from their edges. A press picks one drag mode, which later moves follow, and the
 * handles are kept at least one second of track width apart. onDraw paints only from the current
 * rectangles and cursorX.
 */
package com.velritia.collage.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class VideoCutSeekBar extends View implements View.OnTouchListener, VideoCutController
{
    private final String TAG = "VideoCutSeekBar";

    /** 选中区域 */
    private RectF selectedRect;
    /** 游标 */
    private RectF leftHandle, rightHandle;
    /** 选中区域外的遮罩 */
    private RectF leftMask, rightMask;
    private TextPaint textPaint;
    private Paint paint;
    private Matrix matrix;
    private Bitmap bitmap;

    /**
     * Colors are ARGB; the mask is translucent black.
     */
    private int maskColor = 0xAA000000;
    private int borderColor = 0xFFFFFF00;
    private int cursorColor = 0xFFFFFFFF;
    /**
     * Cursor position in view pixels, not a fraction; notifyProgress converts it into
     * cursorProgress.
     */
    private float cursorX = 0f;

    /** 滑块宽度 */
    private int handleWidth = 40;
    /**
     * Inset in pixels on every side of the track, also used by init as the paint's stroke width
     * for the border and the cursor line.
     */
    private int padding = 8;
    /**
     * Clip length in milliseconds, used only to size pixelsPerSecond.
     */
    private long duration = 15_000;
    /**
     * Bounds as fractions, which layoutRects expects in 0 to 1 and does not clamp; the defaults
     * select the whole clip.
     */
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private float cursorProgress = 0f;
    /**
     * Also the minimum gap onTouch keeps between the handles' inner edges.
     */
    private float pixelsPerSecond = 1f;

    /**
     * Drag mode chosen on ACTION_DOWN; ACTION_MOVE checks left, then right, then cursor. No flag
     * is cleared on ACTION_UP, so each holds until the next press.
     */
    boolean draggingLeft = false;
    boolean draggingRight = false;
    boolean draggingBeforeLeft = false;
    boolean draggingAfterRight = false;
    boolean draggingCursor = false;

    private OnSeekBarChangedListener listener;

    /**
     * Track width inside the horizontal padding: a measured width of 1000 with padding 8 gives
     * 984.
     */
    private int getSeekBarWidth() {
        return getMeasuredWidth() - padding * 2;
    }

    private int getSeekBarHeight() {
        return getMeasuredHeight() - padding * 2;
    }

    public VideoCutSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoCutSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCutSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(borderColor);
        paint.setStrokeWidth(padding);
        matrix = new Matrix();
        selectedRect = new RectF();
        leftHandle = new RectF();
        rightHandle = new RectF();
        leftMask = new RectF();
        rightMask = new RectF();
    }

    /**
     * Places each handle handleWidth wide inside the selection: the left one starts at
     * leftProgress*w + padding and the right one ends at rightProgress*w + padding. With w 984,
     * padding 8 and leftProgress 0.25, the left handle spans 254 to 294.
     */
    private void layoutRects() {
        final int w = getSeekBarWidth();
        final int h = getSeekBarHeight();
        leftHandle.set(leftProgress * w + padding, padding, handleWidth + leftProgress * w + padding, padding + h);
        rightHandle.set(rightProgress * w + padding - handleWidth, padding,  rightProgress * w + padding, padding + h);
        selectedRect.set(leftHandle.left, padding, rightHandle.right, padding + h);
        // The masks extend outward from the handles' outer edges, so the handles stay in the
        // unmasked range.
        leftMask.set(0, padding, leftHandle.left, padding + h);
        rightMask.set(rightHandle.right, padding, padding + w, padding + h);
        // Kept fractional: width 984 and duration 15000 ms give 65.6. A duration of 0 gives
        // Infinity.
        pixelsPerSecond = w * 1000f / duration;
    }

    /**
     * The hit test includes both edges; onTouch tries the left handle first, so a press where the
     * handles overlap drags the left one.
     */
    private boolean isOnLeftHandle(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        return leftHandle.left <= x && leftHandle.right >= x;
    }

    private boolean isOnRightHandle(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        return rightHandle.left <= x && rightHandle.right >= x;
    }

    /**
     * Covers the masked area to the left of the handle; a press here starts no drag.
     */
    private boolean isBeforeLeftHandle(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        return x >= 0 && x < leftHandle.left;
    }

    /**
     * Strict on both sides, so x equal to the measured width is not a hit.
     */
    private boolean isAfterRightHandle(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        return x > rightHandle.right && x < getMeasuredWidth();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        // Events with more than one pointer are consumed without effect, and the current drag
        // resumes once a single pointer remains.
        if (event.getPointerCount() != 1) {
            return true;
        }
        float x;
        switch (action) {
            // Checks in priority order: left handle, right handle, before-left, after-right, and
            // otherwise cursor. Only the cursor case acts at once, moving cursorX to the press
            // point and reporting it.
            case MotionEvent.ACTION_DOWN:
                draggingCursor = false;
                draggingLeft = isOnLeftHandle(event);
                if (!draggingLeft) {
                    draggingRight = isOnRightHandle(event);
                    if (!draggingRight) {
                        draggingBeforeLeft = isBeforeLeftHandle(event);
                        if (!draggingBeforeLeft) {
                            draggingAfterRight = isAfterRightHandle(event);
                            if (!draggingAfterRight) {
                                draggingCursor = true;
                                cursorX = event.getX();
                                notifyProgress();
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                if (draggingLeft) {
                    leftHandle.set(x, leftHandle.top, x + handleWidth, leftHandle.bottom);
                    // If the gap to the right handle drops below one second of track, the handle
                    // is pushed back to leave exactly that gap. For example, rightHandle.left 500,
                    // pixelsPerSecond 65.6 and width 40 place it at 394.4 to 434.4.
                    if(rightHandle.left - leftHandle.right < pixelsPerSecond) {
                        leftHandle.set(rightHandle.left - pixelsPerSecond - handleWidth, leftHandle.top, rightHandle.left - pixelsPerSecond, leftHandle.bottom);
                    }
                    selectedRect.left = leftHandle.left;
                    leftMask.right = leftHandle.left;
                    // The cursor moves to the handle's inner edge, so the progress reported below
                    // follows the new bound.
                    cursorX = leftHandle.right;
                    // Divides by the full measured width: a left edge of 254 in a 1000-wide view
                    // gives 0.254. Values under 0.05 become 0.
                    leftProgress = leftMask.right / getMeasuredWidth();
                    if (leftProgress < 0.05f) {
                        leftProgress = 0f;
                    }
                    if (listener != null) {
                        listener.onLeftProgressChanged(leftProgress);
                    }
                } else if (draggingRight) {
                    // A move past width minus handleWidth is dropped entirely, which also skips
                    // the cursor report and the redraw below.
                    if (x > getMeasuredWidth() - handleWidth) {
                        return true;
                    }
                    rightHandle.set(x, rightHandle.top, x + handleWidth, leftHandle.bottom);
                    // Keeps the same one-second minimum gap, this time pushing the right handle
                    // outward.
                    if(rightHandle.left - leftHandle.right < pixelsPerSecond) {
                        rightHandle.set(leftHandle.right + pixelsPerSecond, rightHandle.top, leftHandle.right + pixelsPerSecond + handleWidth, rightHandle.bottom);
                    }
                    selectedRect.right = rightHandle.right;
                    rightMask.left = rightHandle.right;
                    cursorX = rightHandle.left;
                    // Uses the handle's right edge over the full width; values above 0.95 become
                    // 1.
                    rightProgress = rightMask.left / getMeasuredWidth();
                    if (rightProgress > 0.95f) {
                        rightProgress = 1f;
                    }
                    if (listener != null) {
                        listener.onRightProgressChanged(rightProgress);
                    }
                } else if (draggingCursor) {
                    // The cursor moves only while strictly between the handles' inner edges;
                    // otherwise it keeps its position but is still reported below.
                    if (x > leftHandle.right && x < rightHandle.left) {
                        cursorX = x;
                    }
                }
                // Runs for every move that gets this far, including drags that began in a mask, so
                // listeners also get onProgressChanged after each bound change.
                notifyProgress();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true consumes every event, so this view receives the whole gesture.
        return true;
    }

    /**
     * Converts cursorX into a fraction of the measured width and snaps values within 5% of either
     * end: with width 1000, a cursorX of 960 gives 0.96, which is reported as 1.
     */
    private void notifyProgress() {
        cursorProgress = cursorX/getMeasuredWidth();
        if (cursorProgress < 0.05f) {
            cursorProgress = 0f;
        } else if (cursorProgress > 0.95f) {
            cursorProgress = 1f;
        }
        if (listener != null) {
            listener.onProgressChanged(cursorProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // layoutRects reads the measured size, so it must follow super.onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutRects();
    }

    /** 重新计算区域并重绘 */
    public void refresh() {
        layoutRects();
        invalidate();
    }

    @Override
    public void destroy() {

    }

    /**
     * The setters only store values; the view keeps its old layout until refresh() or the next
     * measure.
     */
    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setLeftProgress(float progress) {
        leftProgress = progress;
    }

    /**
     * After a drag, these hold values computed from handle edges over the full width, with the
     * 0.05 and 0.95 snapping applied.
     */
    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    public void setRightProgress(float progress) {
        this.rightProgress = progress;
    }

    @Override
    public void setOnSeekBarChangedListener(OnSeekBarChangedListener onSeekBarChangedListener) {
        this.listener = onSeekBarChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Masks are drawn first, then the border, then the handles and cursor on top. The paint is
        // shared, so each step sets color and style; the style ends as FILL, which the next
        // frame's masks need.
        paint.setColor(maskColor);
        canvas.drawRect(leftMask, paint);
        canvas.drawRect(rightMask, paint);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is padding, set in init, so the border is 8 pixels wide and centered on
        // selectedRect's edges.
        canvas.drawRoundRect(selectedRect, 4, 4, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftHandle, paint);
        canvas.drawRect(rightHandle, paint);
        paint.setColor(cursorColor);
        // The cursor spans the full view height, padding included, and is drawn with the same
        // stroke width.
        canvas.drawLine(cursorX, 0, cursorX, getMeasuredHeight(), paint);
    }
}
