/*
 * Draws a closed outline through a list of corner points and, for each edge enabled in a bit mask,
 * a square handle at that edge's midpoint, and lets a drag on a handle move that edge. setPoints
 * stores the list, and updatePath builds the path and the handle bounds from it. setEdgeAvailable
 * chooses which handles are drawn and which can be hit. In dispatchTouchEvent, ACTION_DOWN picks a
 * handle, and each ACTION_MOVE asks the delegate through canResize, then moves the edge and
 * reports through onResize. ACTION_UP or CANCEL calls onResizeFinished. Without a delegate a drag
 * moves nothing.
 */
package com.velritia.collage.view.imagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.velritia.collage.util.DensityUtils;
import com.velritia.vhs.glitch.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutResizeActionView extends View {
    private final String TAG = "LayoutResizeActionView";
    /**
     * Bit flags combined with | for setEdgeAvailable; e.g. EDGE_LEFT | EDGE_RIGHT is 0x5, which
     * enables the side handles and leaves top and bottom undrawn and untouchable.
     */
    public static final int EDGE_LEFT   = 0x1;
    public static final int EDGE_TOP    = 0x2;
    public static final int EDGE_RIGHT  = 0x4;
    public static final int EDGE_BOTTOM = 0x8;
    /**
     * Read by both onDraw and hitTestHandle, so 0 hides every handle and makes every ACTION_DOWN
     * miss.
     */
    private int edgeAvailable = 0;

    private Paint paint;
    private Path path;

    private Rect frame = new Rect();
    private List<Point> points = new ArrayList<>();
    /**
     * Side length in pixels of each square handle; updatePath centres a handle on an edge midpoint
     * and extends it space / 2 each way.
     */
    private int space = DensityUtils.dpToPx(30.0f);
    private int touchArea = DensityUtils.dpToPx(50.0f);

    private Drawable leftHandle;
    private Drawable topHandle;
    private Drawable rightHandle;
    private Drawable bottomHandle;

    /**
     * Reset on every MOVE, so each dx and dy is the step since the previous event, not since
     * ACTION_DOWN.
     */
    private Point lastTouch = new Point();
    /**
     * Edge flag grabbed at ACTION_DOWN, or 0 when no handle was hit; cleared on UP and CANCEL.
     */
    private int activeEdge = 0;

    private ResizeDelegate delegate;

    /**
     * canResize may veto each step, and onResize runs after this view has already moved its own
     * points.
     */
    public interface ResizeDelegate{
        boolean canResize(int edge, int valueX, int valueY);
        void onResize(int edge, int valueX, int valueY);
        void onResizeFinished();
    }

    public LayoutResizeActionView(Context context) {
        super(context);
        initViews();
    }

    public LayoutResizeActionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LayoutResizeActionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * With path null, onDraw returns before drawing anything, so the outline and handles stay
     * hidden until setPoints or a drag rebuilds the path.
     */
    public void clearPath(){
        path = null;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                lastTouch.set((int) event.getX(), (int) event.getY());
                activeEdge = hitTestHandle(event);
                // Returning true claims the gesture so later MOVE and UP events reach this view; a
                // miss returns false and leaves the touch to other views.
                return activeEdge != 0 ? true : false;
            }
            case MotionEvent.ACTION_MOVE:{
                int dx = (int) event.getX() - lastTouch.x;
                int dy = (int) event.getY() - lastTouch.y;

                if (delegate != null) {
                    if ( delegate.canResize(activeEdge,dx, dy)) {
                        moveEdge(activeEdge,dx, dy);
                        delegate.onResize(activeEdge,dx, dy);
                    }
                }
                // Updated even when canResize refused the step, so refused motion is dropped:
                // dragging from x 100 to 110 (refused) and then to 115 yields dx 5, not 15.
                lastTouch.set((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                if (delegate != null) {
                    delegate.onResizeFinished();
                }
                activeEdge = 0;
                break;
            }

        }
        return false;
    }

    /**
     * Tests enabled handles in the order left, top, right, bottom and returns the first whose
     * bounds hold the touch, so where handles overlap the earlier one wins. The bounds are set
     * only by updatePath.
     */
    private int hitTestHandle(MotionEvent event){
        if ((edgeAvailable & EDGE_LEFT) == EDGE_LEFT
                && leftHandle.getBounds().contains((int) event.getX(), (int) event.getY())) {
            return EDGE_LEFT;
        }
        if ((edgeAvailable & EDGE_TOP) == EDGE_TOP
                && topHandle.getBounds().contains((int) event.getX(), (int) event.getY())) {
            return EDGE_TOP;
        }
        if ((edgeAvailable & EDGE_RIGHT) == EDGE_RIGHT
                && rightHandle.getBounds().contains((int) event.getX(), (int) event.getY())) {
            return EDGE_RIGHT;
        }
        if ((edgeAvailable & EDGE_BOTTOM) == EDGE_BOTTOM
                && bottomHandle.getBounds().contains((int) event.getX(), (int) event.getY())) {
            return EDGE_BOTTOM;
        }
        return 0;
    }

    /**
     * Returns the internal rect itself, so a caller's changes alter this view's frame.
     */
    public Rect getFrame() {
        return frame;
    }

    public int getSpace() {
        return space;
    }

    /**
     * Left and right share the horizontal handle image, and top and bottom share the vertical one.
     */
    private void initViews(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(2.0f));
        paint.setColor(getResources().getColor(R.color.mid_blue));

        leftHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_h);
        topHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_v);
        rightHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_h);
        bottomHandle = getResources().getDrawable(R.mipmap.btn_layout_bounds_v);
    }

    /**
     * Corners are read clockwise from top-left. Left moves x of points 0 and 3, right moves x of 1
     * and 2, top moves y of 0 and 1, and bottom moves y of 3 and 2. The Point objects are changed
     * in place, so the list given to setPoints changes too; e.g. EDGE_LEFT with dx -10 turns
     * (20,20) and (20,200) into (10,20) and (10,200).
     */
    private boolean moveEdge(int edge, int dx, int dy){
        // Needs four corners; with three it returns false and leaves the points as they are.
        if (points == null || points.size() < 4) {
            return false;
        }

        Point point1 = points.get(0);
        Point point2 = points.get(1);
        Point point3 = points.get(2);
        // Past the size check the list has at least four points, so point4 is always points.get(3)
        // here.
        Point point4 = points.get(2);
        if (points.size() > 3) point4 = points.get(3);

        if (edge == EDGE_LEFT) {
            point1.x += dx;
            point4.x += dx;
        } else if (edge == EDGE_RIGHT) {
            point2.x += dx;
            point3.x += dx;
        } else if (edge == EDGE_TOP) {
            point1.y += dy;
            point2.y += dy;
        } else if (edge == EDGE_BOTTOM) {
            point4.y += dy;
            point3.y += dy;
        }

        updatePath();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null) {
            return;
        }

        // The outline is drawn first, so the handles sit on top of the line.
        canvas.drawPath(path, paint);
        if ((edgeAvailable & EDGE_LEFT) == EDGE_LEFT) {
            leftHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_TOP) == EDGE_TOP) {
            topHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_RIGHT) == EDGE_RIGHT) {
            rightHandle.draw(canvas);
        }
        if ((edgeAvailable & EDGE_BOTTOM) == EDGE_BOTTOM) {
            bottomHandle.draw(canvas);
        }
    }

    public void setDelegate(ResizeDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * No redraw is requested here; the new mask shows on the next draw.
     */
    public void setEdgeAvailable(int edgeAvailable) {
        this.edgeAvailable = edgeAvailable;
    }

    /**
     * Copies the values into the view's own rect, so later changes to the argument do not reach
     * it.
     */
    public void setFrame(Rect frame) {
        if (frame == null) {
            return;
        }
        this.frame.set(frame);
    }

    /**
     * The list is kept by reference, not copied. A three-point list draws a triangle, but moveEdge
     * will not move it.
     */
    public void setPoints(List<Point> points) {
        if (points == null || points.size() < 3) {
            return;
        }
        this.points = points;
        updatePath();
    }

    /**
     * Rebuilds the closed outline through the points in list order and puts each handle at the
     * midpoint of its edge; with only three points, the third also serves as the fourth.
     */
    private void updatePath(){
        if (path == null) {
            path = new Path();
        }

        path.reset();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            Point point = points.get(i);
            path.lineTo(point.x, point.y);
        }
        path.close();

        Point point1 = points.get(0);
        Point point2 = points.get(1);
        Point point3 = points.get(2);
        Point point4 = points.get(2);
        if (points.size() > 3) point4 = points.get(3);

        // E.g. with point1 (0,0), point4 (0,200) and space 90, the left handle's bounds are
        // (-45,55,45,145).
        leftHandle.setBounds(
                (point1.x + point4.x) / 2 - space / 2,
                (point1.y + point4.y) / 2 - space / 2,
                (point1.x + point4.x) / 2 + space / 2,
                (point1.y + point4.y) / 2 + space / 2
        );
        rightHandle.setBounds(
                (point2.x + point3.x) / 2 - space / 2,
                (point2.y + point3.y) / 2 - space / 2,
                (point2.x + point3.x) / 2 + space / 2,
                (point2.y + point3.y) / 2 + space / 2
        );
        topHandle.setBounds(
                (point1.x + point2.x) / 2 - space / 2,
                (point1.y + point2.y) / 2 - space / 2,
                (point1.x + point2.x) / 2 + space / 2,
                (point1.y + point2.y) / 2 + space / 2
        );
        bottomHandle.setBounds(
                (point4.x + point3.x) / 2 - space / 2,
                (point4.y + point3.y) / 2 - space / 2,
                (point4.x + point3.x) / 2 + space / 2,
                (point4.y + point3.y) / 2 + space / 2
        );

        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate();
    }

}
