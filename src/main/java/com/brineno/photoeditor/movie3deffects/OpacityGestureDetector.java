/*
 * Reports vertical movement of the third pointer through the listener, which reads
 * getOpacityDelta, as a whole-pixel step. A drag starts when a pointer down makes exactly three
 * fingers.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A three-finger drag changes the opacity: up raises it, down lowers it, one step a pixel.
 */
public class OpacityGestureDetector {
    private final OpacityListener listener;
    private int opacityDelta;
    private float lastY;
    private boolean dragging;

    public OpacityGestureDetector(Context context, OpacityListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 3) {
                    // Index 2 is the third pointer, and only it is followed.
                    lastY = event.getY(2);
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && event.getPointerCount() >= 3) {
                    // lastY minus the new y, so moving up the screen gives a positive delta. The
                    // fraction is dropped: 12.8 px up gives 12.
                    opacityDelta = (int) (lastY - event.getY(2));
                    lastY = event.getY(2);
                    listener.onOpacityChange(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger stops the drag; it restarts only when a pointer down brings
                // the count back to exactly three.
                dragging = false;
                break;
        }
        return true;
    }

    public int getOpacityDelta() {
        return opacityDelta;
    }

    public abstract static class OpacityListener {
        public abstract boolean onOpacityChange(OpacityGestureDetector detector);
    }
}
