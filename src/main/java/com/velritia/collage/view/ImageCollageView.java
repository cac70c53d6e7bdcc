/*
 * Draws a grid collage whose cells are polygons from a template, fills each with a photo cut to
 * cover it, and lets the user pan, turn, scale and swap those photos. setComposeInfo builds one
 * Cell per track, layoutCells turns the template corners into view pixels whenever the template,
 * size or gap changes, and drawCollage paints background and photos for both onDraw and
 * createResultBitmap. Bitmap i is drawn in cell i, so bitmaps, cells and the listener's indices
 * share one numbering. A touch keeps its cell in touchCell from down to up.
 */
package com.velritia.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.velritia.collage.model.PatternInfo;
import com.velritia.collage.view.compose.framebg.TPhotoCollageComposeInfo;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid collage: one cell per template track, stretched from the 306 canvas to the view size, with
 * the gap applied along each corner's vector and rounded corners. Each cell is a child view whose
 * tag is its Integer index, holding the photo's own transform. A tap selects a cell, a drag pans
 * its photo, and a drag released over another cell swaps the two photos.
 */
public class ImageCollageView extends FrameLayout {

    public interface OnSwapListener {
        /**
         * A tap selected (true) or deselected (false) the cell actionId.
         */
        void onActionResult(boolean fromAction, int actionId);

        /**
         * view1 and view2 are the two cells; their tags give the indices whose bitmaps were
         * swapped.
         */
        void onSwapViews(View view1, View view2);
    }

    /**
     * A cell keeps its corners (xs, ys) and path in view pixels, bounds for fitting the photo, and
     * transform, the user's pan, turn and scale applied after that fit.
     */
    private static class Cell extends View {
        final Matrix transform = new Matrix();
        final Path path = new Path();
        final RectF bounds = new RectF();
        float[] xs;
        float[] ys;

        Cell(Context context, int index) {
            super(context);
            setTag(index);
        }

        int index() {
            return (Integer) getTag();
        }

        /**
         * Even-odd test: counts how many polygon edges a ray from (x, y) to the right crosses; an
         * odd count means inside.
         */
        boolean contains(float x, float y) {
            boolean inside = false;
            // j trails i by one, starting at the last corner, so the pair (j, i) walks every edge
            // including the closing one.
            for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
                // The first test keeps only edges that straddle y, which also keeps ys[j] - ys[i]
                // from being zero in the division; the second tests whether the crossing lies
                // right of x.
                if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    private final List<Cell> cells = new ArrayList<>();
    private TPhotoCollageComposeInfo info;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private PatternInfo bgPattern;
    private Bitmap bgImage;
    private int viewWidth;
    private int viewHeight;
    private float edge;
    /**
     * Index of the framed cell, or -1 for none.
     */
    private int selectedIndex = -1;
    private OnSwapListener listener;

    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Cell touchCell;
    /**
     * down is kept for the tap/drag decision, last for the step-by-step pan.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Becomes true once the finger has gone farther than touchSlop from the down point, and stays
     * true for the rest of the gesture.
     */
    private boolean moved;

    public ImageCollageView(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(getResources().getColor(R.color.mid_blue));
    }

    public void setOnSwapListener(OnSwapListener listener) {
        this.listener = listener;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        layoutCells();
    }

    public void setComposeInfo(TPhotoCollageComposeInfo info) {
        this.info = info;
        // A new template drops the selection and every cell, so old transforms do not carry over.
        selectedIndex = -1;
        removeAllViews();
        cells.clear();
        if (info != null && info.getTrackPointsArray() != null) {
            for (int i = 0; i < info.getTrackPointsArray().size(); i++) {
                Cell cell = new Cell(getContext(), i);
                cells.add(cell);
                addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        layoutCells();
    }

    /**
     * The list is kept, not copied: a swap reorders the caller's list too.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        invalidate();
    }

    /**
     * An index outside bitmaps keeps the old bitmap; resetTransform then clears that cell's pan,
     * turn and scale.
     */
    public void setBitmap(Bitmap bitmap, int index, boolean resetTransform) {
        if (index >= 0 && index < bitmaps.size()) {
            bitmaps.set(index, bitmap);
        }
        if (resetTransform && index >= 0 && index < cells.size()) {
            cells.get(index).transform.reset();
        }
        invalidate();
    }

    public void setBgPattern(PatternInfo pattern) {
        bgPattern = pattern;
        // bgImage is only non-null when bgPattern is non-null and not a colour, which drawCollage
        // relies on when it reads isTiledImage.
        bgImage = pattern == null || pattern.isColor() ? null : pattern.getImageBitmap();
        invalidate();
    }

    public void setEdge(float edge) {
        this.edge = edge;
        layoutCells();
    }

    public void setRadius(float radius) {
        // The corner effect goes on both paints so the selection frame rounds the same way as the
        // photo; radius 0 or less removes it.
        CornerPathEffect effect = radius > 0 ? new CornerPathEffect(radius) : null;
        photoPaint.setPathEffect(effect);
        framePaint.setPathEffect(effect);
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Drops the selection without telling the listener.
     */
    public void cancelSelection() {
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Rotates by degrees, or with flipX / flipY mirrors, or scales by percent the selected photo
     * about its cell's centre; reset restores the photo's fit.
     */
    public void transformSelected(float degrees, float scale, boolean flipX, boolean flipY, boolean reset) {
        if (selectedIndex < 0 || selectedIndex >= cells.size()) {
            return;
        }
        Cell cell = cells.get(selectedIndex);
        float cx = cell.bounds.centerX();
        float cy = cell.bounds.centerY();
        if (reset) {
            cell.transform.reset();
        }
        // Both steps are post-multiplied about the cell centre, so they add to earlier changes:
        // scale 20 gives a factor of 1.2, and flipX makes the x factor -1.2; degrees 0 and scale 0
        // without flips leave the photo as it is.
        cell.transform.postRotate(degrees, cx, cy);
        cell.transform.postScale((1 + scale / 100f) * (flipX ? -1 : 1), (1 + scale / 100f) * (flipY ? -1 : 1), cx, cy);
        invalidate();
    }

    /**
     * Corner (x, y) of a track on the 306 canvas goes to (x * w / 306 + vx * edge,
     * y * h / 306 - vy * edge) in view pixels.
     */
    private void layoutCells() {
        // Stretch from template units to view pixels: a 612-pixel-wide view gives sx = 2.
        float sx = viewWidth / TPhotoCollageComposeInfo.CANVAS_SIZE;
        float sy = viewHeight / TPhotoCollageComposeInfo.CANVAS_SIZE;
        // cells is empty whenever info is null, so the loop below only reads info when it is set.
        List<List<PointF>> vectors = info == null ? null : info.getVectorPointsArray();
        for (Cell cell : cells) {
            List<Point> track = info.getTrackPointsArray().get(cell.index());
            // A missing vector list, or one shorter than the track, gives a zero vector, so that
            // corner is not moved by the gap.
            List<PointF> vector = vectors != null && cell.index() < vectors.size() ? vectors.get(cell.index()) : null;
            cell.xs = new float[track.size()];
            cell.ys = new float[track.size()];
            cell.path.reset();
            for (int i = 0; i < track.size(); i++) {
                PointF v = vector != null && i < vector.size() ? vector.get(i) : new PointF();
                cell.xs[i] = track.get(i).x * sx + v.x * edge;
                // Worked example: corner (153, 0), vector (0, -1), edge 10, sx 2 gives (306, 10);
                // vector y is subtracted, so a negative vy moves the corner down.
                cell.ys[i] = track.get(i).y * sy - v.y * edge;
                if (i == 0) {
                    cell.path.moveTo(cell.xs[i], cell.ys[i]);
                } else {
                    cell.path.lineTo(cell.xs[i], cell.ys[i]);
                }
            }
            cell.path.close();
            // bounds is the box the photo is fitted to and the pivot for transformSelected.
            cell.path.computeBounds(cell.bounds, true);
        }
        invalidate();
    }

    /**
     * Scales a width x height picture to fill dst, cut around its middle.
     */
    public static Matrix centerCrop(float width, float height, RectF dst) {
        // The larger ratio makes the picture cover dst: 400x200 into a 100x100 box gives scale
        // 0.5, a 200x100 picture shifted by (-50, 0).
        float scale = Math.max(dst.width() / width, dst.height() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dst.centerX() - width * scale / 2, dst.centerY() - height * scale / 2);
        return matrix;
    }

    /**
     * A background image over width x height: tiled, or filling it cut around its middle.
     */
    static void drawBackground(Canvas canvas, Bitmap image, boolean tiled, int width, int height) {
        // CLAMP is enough when not tiled, because the centre-crop matrix makes the image cover the
        // whole area.
        Shader.TileMode mode = tiled ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
        BitmapShader shader = new BitmapShader(image, mode, mode);
        if (!tiled) {
            shader.setLocalMatrix(centerCrop(image.getWidth(), image.getHeight(), new RectF(0, 0, width, height)));
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);
    }

    private void drawCollage(Canvas canvas) {
        // A colour pattern wins; with neither colour nor image nothing is drawn, so the saved
        // bitmap stays transparent there.
        if (bgPattern != null && bgPattern.isColor()) {
            canvas.drawColor(bgPattern.getBgColor());
        } else if (bgImage != null) {
            drawBackground(canvas, bgImage, bgPattern.isTiledImage(), viewWidth, viewHeight);
        }
        for (Cell cell : cells) {
            // A cell with no bitmap, or a recycled one, is left empty.
            Bitmap bitmap = cell.index() < bitmaps.size() ? bitmaps.get(cell.index()) : null;
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            Matrix matrix = centerCrop(bitmap.getWidth(), bitmap.getHeight(), cell.bounds);
            // The user's transform comes after the fit, in view pixels, which is why the pan in
            // onTouchEvent can add finger movement to it directly.
            matrix.postConcat(cell.transform);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            photoPaint.setShader(shader);
            // Drawing the path with the shader clips the photo to the cell's polygon and rounded
            // corners.
            canvas.drawPath(cell.path, photoPaint);
        }
        // Clearing the shader keeps the paint from holding the last photo's bitmap.
        photoPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas);
        if (selectedIndex >= 0 && selectedIndex < cells.size()) {
            canvas.drawPath(cells.get(selectedIndex).path, framePaint);
        }
    }

    /**
     * The collage without the selection frame, with its long side at 2048 px.
     */
    public Bitmap createResultBitmap() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // A 1080x720 view gives scale about 1.896 and a 2048x1365 result.
        float scale = 2048f / Math.max(viewWidth, viewHeight);
        Bitmap result = Bitmap.createBitmap(Math.round(viewWidth * scale), Math.round(viewHeight * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scaling the canvas lets drawCollage reuse the cell paths in view pixels without laying
        // them out again.
        canvas.scale(scale, scale);
        drawCollage(canvas);
        return result;
    }

    private Cell cellAt(float x, float y) {
        // The first match in list order wins, so where cells overlap the lower index is picked.
        for (Cell cell : cells) {
            if (cell.contains(x, y)) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCell = cellAt(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // A down outside every cell is not consumed, so the view gets no more events of
                // that gesture.
                return touchCell != null;
            case MotionEvent.ACTION_MOVE:
                if (touchCell != null) {
                    moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                    // The photo follows the finger from the first move, even before the slop is
                    // passed.
                    touchCell.transform.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchCell == null) {
                    return true;
                }
                Cell target = cellAt(x, y);
                if (!moved) {
                    // A tap on the framed cell deselects it; a tap elsewhere selects that cell,
                    // and the listener gets which.
                    boolean select = selectedIndex != touchCell.index();
                    selectedIndex = select ? touchCell.index() : -1;
                    invalidate();
                    if (listener != null) {
                        listener.onActionResult(select, touchCell.index());
                    }
                } else if (target != null && target != touchCell
                        && touchCell.index() < bitmaps.size() && target.index() < bitmaps.size()) {
                    // Dropped on another cell: the pan is undone and the two photos change places.
                    touchCell.transform.reset();
                    // A drop on empty space or on the same cell keeps the pan instead.
                    target.transform.reset();
                    // Swaps in the caller's list, which is the list this view keeps.
                    Collections.swap(bitmaps, touchCell.index(), target.index());
                    invalidate();
                    if (listener != null) {
                        listener.onSwapViews(touchCell, target);
                    }
                }
                touchCell = null;
                return true;
            default:
                // Cancel, and any event not handled above such as a second finger, ends the
                // gesture, so later moves do nothing.
                touchCell = null;
                return true;
        }
    }
}
