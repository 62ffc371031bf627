/*
 * Draws a photo at the view's origin without scaling and records a freehand trace over it, so
 * touch coordinates equal photo pixels. The points and the open/closed flag are static, so other
 * code reads the latest trace through points and keepsSelection without holding the view. Each
 * constructor and each new finger-down wipes them. The trace is drawn as a yellow polyline joining
 * the points in touch order.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photo and the line the user traces around the part to keep.
 */
public class CropOverlayView extends View {
    /**
     * The traced points, in the photo's pixels. Shared, so each new view starts a new selection.
     */
    static List<PointF> points = new ArrayList<PointF>();
    /**
     * Static like points. It is decided only when the finger lifts, and stays false while a trace
     * is in progress.
     */
    private static boolean closedLoop;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float closeDistance;

    public CropOverlayView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points.clear();
        closedLoop = false;
        // On a density-2 screen closeDistance is 80 px, so a trace ending 35 px from its start is
        // closed and one ending 100 px away is open.
        float density = getResources().getDisplayMetrics().density;
        // A trace that ends within 40dp of its start counts as a closed loop.
        closeDistance = 40 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.YELLOW);
    }

    /**
     * True when the finished trace came back near its first point, so the inside is kept; false
     * when it ended away from it, so the area under it is dropped.
     */
    public static boolean keepsSelection() {
        return closedLoop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path path = new Path();
        // Starts at the first point and joins each later point with a straight segment; an empty
        // list draws nothing.
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous trace, so only the last trace counts.
                points.clear();
                closedLoop = false;
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                points.add(new PointF(event.getX(), event.getY()));
                PointF first = points.get(0);
                closedLoop = Math.hypot(event.getX() - first.x, event.getY() - first.y) <= closeDistance;
                break;
            default:
                // Other actions, such as extra pointers, neither change the trace nor redraw, but
                // still claim the event.
                return true;
        }
        invalidate();
        return true;
    }
}
