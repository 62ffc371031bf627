/*
 * Draws one bitmap through its own matrix in a view that fills its parent, so several stickers can
 * be stacked and each hit-tests its own turned rectangle. A finger-down on the picture starts a
 * move, on the bottom-right handle a scale-and-turn about the centre, and on the top-left handle a
 * delete request. Touches elsewhere are declined, so they can reach views below. The listener
 * hears when a sticker not in edit mode is touched and when delete is hit, and the caller switches
 * edit mode with setInEdit.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker that fills its parent and draws one picture at its own position, scale and angle.
 * In edit mode it also draws a frame with a delete handle (red, top-left corner) and a
 * scale-and-turn handle (blue, bottom-right corner).
 */
public class StickerView extends ImageView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    /**
     * The MODE constants say what moves of the current gesture do; MIN_SCALE is the smallest total
     * scale allowed.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_TURN = 2;
    private static final float MIN_SCALE = 0.1f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Set once the picture has been centred, and cleared only by setImageResource.
     */
    private boolean placed;
    private boolean inEdit;
    /**
     * Running product of all scale factors, used only for the MIN_SCALE limit; the matrix holds
     * the real transform.
     */
    private float scale = 1f;
    private int mode = MODE_NONE;
    /**
     * Last touch position in view pixels, the base for the next move.
     */
    private float lastX, lastY;
    private OperationListener listener;

    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Handles are 16dp circles, 32 px at density 2, and the same radius is used for drawing
        // and hit-testing.
        handleRadius = 16 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    /** Decodes the resource itself; ImageView's own drawable is not used. */
    @Override
    public void setImageResource(int resId) {
        // Resets matrix, scale and placed, so a new picture starts unscaled and unturned and is
        // centred now or at the next size change.
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        matrix.reset();
        scale = 1f;
        placed = false;
        placeInCentre();
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInCentre();
    }

    // Centres the picture once, as soon as both the bitmap and the view size are known.
    private void placeInCentre() {
        // Bitmap and size can arrive in either order, so this runs from both setImageResource and
        // onSizeChanged.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 200x100 picture in a 1080x1920 view moves to (440, 910).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f,
                (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    // The picture's corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // The points are mapped through the matrix, so after a turn they give the rotated frame,
        // not an axis-aligned box.
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] centre() {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView's drawing is skipped on purpose.
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // The frame joins the mapped corners, so it turns and scales with the picture.
        if (inEdit) {
            float[] p = corners();
            Path frame = new Path();
            frame.moveTo(p[0], p[1]);
            frame.lineTo(p[2], p[3]);
            frame.lineTo(p[4], p[5]);
            frame.lineTo(p[6], p[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawCircle(p[4], p[5], handleRadius, scalePaint);
        }
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        // Distance check in view pixels against the handle radius.
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    private boolean onPicture(float x, float y) {
        // Maps the touch back into bitmap pixels, so the test is exact for a scaled and turned
        // picture. A matrix that cannot be inverted counts as a miss.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] >= 0 && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so it wins where it overlaps the picture or
                // the other handle.
                float[] p = corners();
                if (inEdit && onHandle(x, y, p[0], p[1])) {
                    mode = MODE_NONE;
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    // Delete consumes the down but starts no mode, so the moves that follow change
                    // nothing.
                    return true;
                }
                if (inEdit && onHandle(x, y, p[4], p[5])) {
                    mode = MODE_SCALE_TURN;
                } else if (onPicture(x, y)) {
                    mode = MODE_MOVE;
                    // The first touch on a sticker not in edit mode tells the listener to edit it
                    // and bring it on top; the move still starts at once.
                    if (!inEdit && listener != null) {
                        listener.onEdit(this);
                        listener.onTop(this);
                    }
                } else {
                    // A miss returns false on the down, so this view gets no more of the gesture
                    // and the touch can reach views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE_TURN) {
                    scaleAndTurn(x, y);
                } else {
                    // Without an active mode, moves change nothing and are declined.
                    return false;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel end the gesture and report whether this view was handling one.
                boolean active = mode != MODE_NONE;
                mode = MODE_NONE;
                return active;
            default:
                // Other actions, such as extra pointers, change nothing and are claimed only
                // during a gesture.
                return mode != MODE_NONE;
        }
    }

    // Scales and turns about the picture's centre so the handle follows the finger.
    private void scaleAndTurn(float x, float y) {
        float[] c = centre();
        double oldDist = Math.hypot(lastX - c[0], lastY - c[1]);
        double newDist = Math.hypot(x - c[0], y - c[1]);
        if (oldDist > 0 && newDist > 0) {
            // The factor is the change in the finger's distance from the centre: 100 px growing to
            // 150 px gives 1.5. A zero distance skips scaling, which avoids dividing by zero.
            float factor = (float) (newDist / oldDist);
            // Limits the total scale to MIN_SCALE: at scale 0.2 a factor of 0.25 would give 0.05,
            // so it becomes 0.5 and scale ends at 0.1.
            if (scale * factor < MIN_SCALE) {
                factor = MIN_SCALE / scale;
            }
            scale *= factor;
            matrix.postScale(factor, factor, c[0], c[1]);
        }
        // The turn is the change of the finger's angle around the centre. With y pointing down,
        // going from right of the centre to below it gives +90, which is clockwise on screen.
        double angle = Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]);
        matrix.postRotate((float) Math.toDegrees(angle), c[0], c[1]);
    }
}
