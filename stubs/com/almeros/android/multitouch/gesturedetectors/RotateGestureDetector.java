package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the Almeros gesture detector library (not served): follows the angle of the line
 * through the first two pointers and reports how far it turned between events.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /** Returning true takes the current angle as the base for the next delta. */
        boolean onRotate(RotateGestureDetector detector);

        /** Returning false ignores the rest of this gesture. */
        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private boolean ignored;
    private double previousAngle;
    private double currentAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                listener.onRotateEnd(this);
            }
            inProgress = ignored = false;
        } else if (event.getPointerCount() >= 2 && !ignored) {
            currentAngle = Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
            if (!inProgress) {
                previousAngle = currentAngle;
                inProgress = listener.onRotateBegin(this);
                ignored = !inProgress;
            } else if (listener.onRotate(this)) {
                previousAngle = currentAngle;
            }
        }
        return true;
    }

    /** Degrees turned since the last accepted event, counter-clockwise on the screen positive. */
    public float getRotationDegreesDelta() {
        double delta = Math.toDegrees(previousAngle - currentAngle);
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return (float) delta;
    }
}
