/*
 * Follows the angle of the line from pointer 0 to pointer 1. On each move while rotating, it
 * reports the change in degrees to the listener, which reads getRotationDegreesDelta. Rotation
 * starts when a second pointer goes down and stops at any pointer up, up or cancel.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how the line through the first two pointers turns between events.
 */
public class RotationGestureDetector {
    private final RotationListener listener;
    private float rotationDegreesDelta;
    private float lastAngle;
    private boolean rotating;

    public RotationGestureDetector(Context context, RotationListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second pointer down starts rotating; a third finger does not re-base.
                if (event.getPointerCount() == 2) {
                    lastAngle = angle(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Example: going from 170 to -170 degrees gives a raw change of -340, and
                    // (-340 + 540) % 360 - 180 = 20, the short way round.
                    float angle = angle(event);
                    // Kept within -180..180, so crossing the axis does not jump a whole turn.
                    rotationDegreesDelta = (angle - lastAngle + 540) % 360 - 180;
                    lastAngle = angle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
        }
        return true;
    }

    /**
     * The angle with y pointing up, so a counter-clockwise turn on the screen is positive.
     */
    private static float angle(MotionEvent event) {
        // Example: pointer 1 straight right of pointer 0 gives 0, and straight above it gives 90.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }

    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    public abstract static class RotationListener {
        public abstract boolean onRotate(RotationGestureDetector detector);
    }
}
