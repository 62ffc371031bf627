/*
 * Turns a touch stream into focus deltas. The focus is the mean position of the pointers, and each
 * move reports how far it shifted since the last event to the listener, which reads getFocusDelta.
 * Pointer downs and ups re-base the focus, so adding or lifting a finger never counts as movement.
 * Any other action ends tracking until the next down.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus of the touch (the mean of its pointers) moves between events.
 */
public class MoveGestureDetector {
    private final MoveListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;

    public MoveGestureDetector(Context context, MoveListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Re-based on every new pointer, so the jump of the mean does not move anything.
                lastFocus = focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer leaves the focus without moving the picture.
                lastFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastFocus != null) {
                    PointF focus = focus(event, -1);
                    // Example: a focus going from (50, 0) to (60, 5) reports (10, 5).
                    focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    lastFocus = focus;
                    listener.onMove(this);
                }
                break;
            default:
                lastFocus = null;
                break;
        }
        return true;
    }

    /**
     * skipIndex -1 counts every pointer. On pointer-up the lifted pointer is still in the event,
     * so its index is skipped.
     */
    private static PointF focus(MotionEvent event, int skipIndex) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new PointF(x / count, y / count);
    }

    public PointF getFocusDelta() {
        // The same PointF is overwritten on each move, so it should be read inside onMove.
        return focusDelta;
    }

    public abstract static class MoveListener {
        public abstract boolean onMove(MoveGestureDetector detector);
    }
}
