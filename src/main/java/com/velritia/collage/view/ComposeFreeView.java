package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The free collage: photos lying on a background, each a FreeStyleImageView. A touch selects the
 * top photo under the finger and brings it to the front; one finger drags it, two fingers or its
 * corner handle scale and turn it, and its delete button removes it. Indices are the order in
 * which the photos were added, whatever their stacking.
 */
public class ComposeFreeView extends FrameLayout {

    public interface Listener {
        /**
         * A null view means that nothing is selected any more.
         */
        void onImageViewSelected(FreeStyleImageView view, int index);

        void onImageViewDeleted(int position);

        void onImageCountChanged(int count);
    }

    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3, DELETE = 4;

    private final List<FreeStyleImageView> imageViews = new ArrayList<>();
    private FreeStyleImageView selected;
    private Listener listener;
    private int viewWidth;
    private int viewHeight;
    private boolean border;
    private int bgColor = Color.WHITE;
    private Bitmap bgImage;
    private boolean bgTiled;

    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    public ComposeFreeView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCollageSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * The same number of photos keeps every photo where it is; another number lays them out anew.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps.size() == imageViews.size()) {
            for (int i = 0; i < bitmaps.size(); i++) {
                replaceBitmap(bitmaps.get(i), i, false);
            }
            return;
        }
        clearSelection();
        removeAllViews();
        imageViews.clear();
        for (Bitmap bitmap : bitmaps) {
            FreeStyleImageView view = new FreeStyleImageView(getContext(), bitmap);
            view.setBorder(border);
            imageViews.add(view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        relayout();
    }

    /**
     * Spreads the photos over a grid of the collage, each fitted into 90% of its cell.
     */
    public void relayout() {
        int count = imageViews.size();
        if (count == 0) {
            return;
        }
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        float cellWidth = viewWidth / (float) columns;
        float cellHeight = viewHeight / (float) rows;
        for (int i = 0; i < count; i++) {
            imageViews.get(i).fitInto((i % columns + 0.05f) * cellWidth, (i / columns + 0.05f) * cellHeight,
                    cellWidth * 0.9f, cellHeight * 0.9f);
        }
    }

    /**
     * A new photo goes on top, in the middle, fitted into half of the collage.
     */
    public void addBitmap(Bitmap bitmap) {
        FreeStyleImageView view = new FreeStyleImageView(getContext(), bitmap);
        view.setBorder(border);
        view.fitInto(viewWidth / 4f, viewHeight / 4f, viewWidth / 2f, viewHeight / 2f);
        imageViews.add(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onImageCountChanged(imageViews.size());
        }
    }

    public void replaceBitmap(Bitmap bitmap, int index, boolean keepPixelScale) {
        if (index >= 0 && index < imageViews.size()) {
            imageViews.get(index).replaceBitmap(bitmap, keepPixelScale);
        }
    }

    public int getSelectedIndex() {
        return imageViews.indexOf(selected);
    }

    /**
     * Drops the selection without telling the listener.
     */
    public void clearSelection() {
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
    }

    /**
     * Steps the selected photo back; returns the bitmap it shows now, or null when nothing changed.
     */
    public Bitmap undo() {
        return selected != null && selected.undo() ? selected.getBitmap() : null;
    }

    public Bitmap redo() {
        return selected != null && selected.redo() ? selected.getBitmap() : null;
    }

    /**
     * Puts a white border around every photo, or takes it away again.
     */
    public void toggleBorder() {
        border = !border;
        for (FreeStyleImageView view : imageViews) {
            view.setBorder(border);
        }
    }

    /**
     * A solid colour when image is null; otherwise the image, tiled or filling the collage.
     */
    public void setPattern(int color, Bitmap image, boolean tiled) {
        bgColor = color;
        bgImage = image;
        bgTiled = tiled;
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        if (bgImage == null) {
            canvas.drawColor(bgColor);
        } else {
            ImageCollageView.drawBackground(canvas, bgImage, bgTiled, viewWidth, viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
    }

    /**
     * The background and the photos in their stacking order, without the selection, with the
     * long side at 2048 px.
     */
    public Bitmap createResultBitmap() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        float scale = 2048f / Math.max(viewWidth, viewHeight);
        Bitmap result = Bitmap.createBitmap(Math.round(viewWidth * scale), Math.round(viewHeight * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawBackground(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            ((FreeStyleImageView) getChildAt(i)).drawPhoto(canvas);
        }
        return result;
    }

    private FreeStyleImageView photoAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            FreeStyleImageView view = (FreeStyleImageView) getChildAt(i);
            if (view.contains(x, y)) {
                return view;
            }
        }
        return null;
    }

    private void select(FreeStyleImageView view) {
        if (view == selected) {
            return;
        }
        clearSelection();
        selected = view;
        if (view != null) {
            view.setSelected(true);
            view.bringToFront();
        }
        if (listener != null) {
            listener.onImageViewSelected(view, getSelectedIndex());
        }
    }

    private void delete(FreeStyleImageView view) {
        int index = imageViews.indexOf(view);
        clearSelection();
        imageViews.remove(view);
        removeView(view);
        if (listener != null) {
            listener.onImageViewDeleted(index);
            listener.onImageCountChanged(imageViews.size());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * A touch beside every photo drops the selection and is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (selected != null && selected.isOnDeleteButton(x, y)) {
                    mode = DELETE;
                } else if (selected != null && selected.isOnHandle(x, y)) {
                    mode = HANDLE;
                } else {
                    select(photoAt(x, y));
                    if (selected == null) {
                        return false;
                    }
                    mode = DRAG;
                }
                lastX = x;
                lastY = y;
                if (mode == HANDLE) {
                    float[] center = selected.getCenter();
                    lastDistance = distance(x - center[0], y - center[1]);
                    lastAngle = angle(x - center[0], y - center[1]);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    lastAngle = angle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    selected.moveBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == HANDLE) {
                    float[] center = selected.getCenter();
                    turn(x - center[0], y - center[1], center[0], center[1]);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    selected.moveBy(midX - lastX, midY - lastY);
                    lastX = midX;
                    lastY = midY;
                    turn(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0), midX, midY);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DELETE && selected != null && selected.isOnDeleteButton(x, y)) {
                    delete(selected);
                }
                mode = NONE;
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    /**
     * Scales and turns the selected photo about (px, py) by how the vector (dx, dy) changed since
     * the last event.
     */
    private void turn(float dx, float dy, float px, float py) {
        float distance = distance(dx, dy);
        float angle = angle(dx, dy);
        if (lastDistance > 0 && distance > 0) {
            selected.scaleAndTurn(distance / lastDistance, angle - lastAngle, px, py);
        }
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float distance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
