/*
 * Keeps an editable copy of a picture and draws it through viewMatrix, which maps bitmap pixels to
 * view pixels. On every event, touches go to one tool chosen from BrineNo_EraseImage's static
 * flags. Pan/zoom edits viewMatrix only. Manual erase grows a pending path in bitmap coordinates,
 * shows it as a red preview and clears it into the bitmap on finger-up, while auto erase
 * flood-fills similar colours at once. Every applied change first pushes a full pixel snapshot on
 * the undo list, and undo and redo swap whole snapshots.
 */
package com.brineno.photoeditor.movie3deffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a picture fitted to the view and lets the user pan/zoom it, erase it with a brush, or
 * auto erase an area of similar colour. The tool follows the static flags of BrineNo_EraseImage.
 */
public class EraseCanvas extends View {
    /**
     * Mutable ARGB_8888 copy that all edits go into; the bitmap passed in is never drawn into. It
     * is null when that bitmap was null or recycled, and then touches are refused.
     */
    private Bitmap workBitmap;
    private Canvas workCanvas;
    /**
     * inverseMatrix is scratch space, recomputed from viewMatrix on every toBitmap call.
     */
    private final Matrix viewMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Set once a fit with a positive view size has happened. onSizeChanged refits anyway, so a
     * size change drops any pan and zoom.
     */
    private boolean fitted;

    /**
     * Brush diameter in view pixels; manualErase divides it by the current zoom to get a width in
     * bitmap pixels.
     */
    private int brushSize = 30;
    /**
     * The tools act this many view pixels above the finger, and the cursor circle is drawn there.
     */
    private int offsetDistance = 150;
    /**
     * Colour tolerance, clamped to 0..50 in autoErase.
     */
    private int threshold = 20;
    /**
     * When false, manual-erase touches are ignored; pan/zoom and auto erase still work.
     */
    private boolean eraseEnabled = true;

    // Pending manual stroke, kept in bitmap coordinates; its width is in bitmap pixels.
    private Path pendingPath;
    private float pendingWidth;
    private boolean cursorVisible;
    private float cursorX, cursorY;

    // Pan / pinch tracking: lastX/lastY is the single finger or the two-finger midpoint.
    private int trackedCount;
    /**
     * trackedCount is 1 or 2 while a pan is tracked, and 0 to make the next move only re-base;
     * lastDist is 0 with one finger.
     */
    private float lastX, lastY, lastDist;

    /**
     * Each entry is a full row-major copy of the pixels, so a 1000x1000 picture costs 4 MB per
     * step. The last entry is the newest.
     */
    private final ArrayList<int[]> undoList = new ArrayList<>();
    private final ArrayList<int[]> redoList = new ArrayList<>();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * CLEAR turns every pixel under the stroke fully transparent. The preview paint is
     * half-transparent red and is only ever drawn on screen.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseCanvas(Context context, Bitmap bitmap) {
        super(context);
        if (bitmap != null && !bitmap.isRecycled()) {
            // ARGB_8888 and mutable so that getPixels, setPixels and a Canvas can all write it;
            // hasAlpha makes cleared pixels show as transparent.
            workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (workBitmap != null) {
                workBitmap.setHasAlpha(true);
                workCanvas = new Canvas(workBitmap);
            }
        }
        setupStroke(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setupStroke(previewPaint);
        previewPaint.setColor(0x80FF0000);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3f);
        cursorPaint.setColor(Color.RED);
    }

    /**
     * Round caps and joins give a tap's tiny segment a round dot of the full brush width.
     */
    private static void setupStroke(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** 1 = zoom/move, 2 = manual erase, 3 = auto erase, 0 = none. */
    public int getToolType() {
        // The checks run in this order, so when several flags are set zoom/move wins over manual
        // erase, and manual over auto.
        if (BrineNo_EraseImage.drawMode) return 1;
        if (BrineNo_EraseImage.eraseMode) return 2;
        if (BrineNo_EraseImage.autoEraseMode) return 3;
        return 0;
    }

    public void setBrushSize(int size) {
        brushSize = size;
        // Redraw so a visible cursor circle takes the new size.
        invalidate();
    }

    public void setOffsetDistanceSize(int offset) {
        // No redraw is needed, because the offset is read on the next touch.
        offsetDistance = offset;
    }

    public void setThresholdSize(int size) {
        threshold = size;
    }

    public void setEraseEnabled(boolean enabled) {
        eraseEnabled = enabled;
    }

    public void enableAutoErase() {
        // Drops any pending stroke without applying it.
        reset();
    }

    /** Drops the unfinished state of the current tool. */
    public void reset() {
        // The pending stroke is discarded, not applied; trackedCount 0 makes the next pan move
        // re-base instead of jumping.
        pendingPath = null;
        cursorVisible = false;
        trackedCount = 0;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public boolean hasChanges() {
        // True only while a stroke is drawn but not yet applied; applied strokes and auto erases
        // are already in the bitmap.
        return pendingPath != null;
    }

    /** Applies the pending stroke to the working bitmap as one undo step. */
    public void commitErase() {
        // The snapshot is taken before the path is drawn, so undo restores the pixels from before
        // this stroke. Without a canvas the stroke is still dropped.
        if (pendingPath != null && workCanvas != null) {
            addStep(pixels());
            clearPaint.setStrokeWidth(pendingWidth);
            workCanvas.drawPath(pendingPath, clearPaint);
        }
        pendingPath = null;
        invalidate();
    }

    /** The edited picture at its own size, or null when there is none. */
    public Bitmap getBitmap() {
        if (workBitmap == null || workBitmap.isRecycled()) return null;
        // Callers get a separate bitmap, so later edits here do not change it.
        return workBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undo() {
        moveStep(undoList, redoList);
    }

    public void redo() {
        moveStep(redoList, undoList);
    }

    // Restores the last state of 'from', saving the current state on 'to'.
    private void moveStep(ArrayList<int[]> from, ArrayList<int[]> to) {
        if (from.isEmpty() || workBitmap == null) return;
        // The pending stroke is in no snapshot, so it is dropped rather than left over the
        // restored pixels.
        pendingPath = null;
        to.add(pixels());
        setAllPixels(from.remove(from.size() - 1));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on each size change, which resets pan and zoom.
        fitToView(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (workBitmap == null || workBitmap.isRecycled()) return;
        if (!fitted) fitToView(getWidth(), getHeight());
        canvas.drawBitmap(workBitmap, viewMatrix, bitmapPaint);
        if (pendingPath != null) {
            canvas.save();
            // Path and width are in bitmap coordinates, so only the preview is drawn through the
            // view matrix, and the canvas is restored before the cursor.
            canvas.concat(viewMatrix);
            previewPaint.setStrokeWidth(pendingWidth);
            canvas.drawPath(pendingPath, previewPaint);
            canvas.restore();
        }
        if (cursorVisible) {
            // The cursor is drawn in view pixels with diameter brushSize, which matches the erased
            // width once the stroke is scaled back to the screen.
            canvas.drawCircle(cursorX, cursorY, Math.max(1, brushSize) / 2f, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a picture the view declines the gesture and gets none of its later events.
        if (workBitmap == null) return false;
        if (!fitted) fitToView(getWidth(), getHeight());
        int tool = getToolType();
        if (tool == 1) {
            panZoom(event);
        } else if (tool == 2) {
            if (eraseEnabled) manualErase(event);
        } else if (tool == 3 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            autoErase(event.getX(), event.getY() - offsetDistance);
        }
        // Claiming every event keeps the rest of the gesture coming here; auto erase acts only on
        // finger-down, once per touch.
        return true;
    }

    // Fits the bitmap inside the view, keeping its aspect ratio, centred.
    private void fitToView(int w, int h) {
        viewMatrix.reset();
        if (workBitmap == null || w <= 0 || h <= 0) return;
        int bw = workBitmap.getWidth();
        int bh = workBitmap.getHeight();
        // Example: a 2000x1000 bitmap in a 1080x1440 view gets scale min(0.54, 1.44) = 0.54. It
        // shows as 1080x540 and is shifted down by (1440 - 540) / 2 = 450.
        float scale = Math.min((float) w / bw, (float) h / bh);
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        fitted = true;
    }

    private float getScale() {
        float[] values = new float[9];
        viewMatrix.getValues(values);
        // Zoom is always uniform and there is no rotation, so MSCALE_X is the zoom; a non-positive
        // value falls back to 1.
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private float[] toBitmap(float x, float y) {
        float[] point = {x, y};
        // Inverted again on each call because pan and zoom change viewMatrix between touches.
        viewMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        return point;
    }

    private void panZoom(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            track(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The previous focus, spread and finger count are saved before track overwrites them.
            float px = lastX, py = lastY, pd = lastDist;
            int pc = trackedCount;
            track(event);
            if (pc != trackedCount) return; // finger count changed: just re-base
            // The zoom factor is the ratio of finger spreads, taken about the previous midpoint:
            // 100 px apart growing to 150 gives 1.5. A previous spread of 10 px or less is
            // skipped, so near-touching fingers cannot give a huge factor.
            if (trackedCount == 2 && pd > 10f) {
                float s = lastDist / pd;
                viewMatrix.postScale(s, s, px, py);
            }
            // The picture then follows the focus point, which is the single finger or the
            // two-finger midpoint.
            viewMatrix.postTranslate(lastX - px, lastY - py);
            invalidate();
        } else {
            trackedCount = 0; // pointer added/removed or gesture ended: re-base on next move
        }
    }

    private void track(MotionEvent event) {
        // Only pointers 0 and 1 are used; any further fingers are ignored.
        if (event.getPointerCount() >= 2) {
            float x0 = event.getX(0), y0 = event.getY(0);
            float x1 = event.getX(1), y1 = event.getY(1);
            lastX = (x0 + x1) / 2f;
            lastY = (y0 + y1) / 2f;
            lastDist = (float) Math.hypot(x1 - x0, y1 - y0);
            trackedCount = 2;
        } else {
            lastX = event.getX();
            lastY = event.getY();
            lastDist = 0f;
            trackedCount = 1;
        }
    }

    private void manualErase(MotionEvent event) {
        // The cursor is in view pixels; p is the same spot in bitmap pixels.
        cursorX = event.getX();
        cursorY = event.getY() - offsetDistance;
        float[] p = toBitmap(cursorX, cursorY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pendingPath = new Path();
                pendingPath.moveTo(p[0], p[1]);
                pendingPath.lineTo(p[0] + 0.01f, p[1]); // so a tap erases a dot
                // Width is fixed at finger-down from the current zoom: brush 30 at scale 0.5
                // erases 60 bitmap pixels wide. Sizes below 1 become 1.
                pendingWidth = Math.max(1, brushSize) / getScale();
                cursorVisible = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke started, such as after a cancel, is ignored.
                if (pendingPath != null) pendingPath.lineTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_UP:
                cursorVisible = false;
                // Lifting the finger applies the stroke as one undo step.
                commitErase();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the bitmap untouched.
                reset();
                break;
            default:
                break;
        }
        invalidate();
    }

    // A pixel matches when it is not transparent and each of R, G, B differs from the touched
    // colour by at most threshold * 255 / 50 (threshold 0 = exact colour, 50 = any colour).
    private void autoErase(float viewX, float viewY) {
        // The caller already shifted viewY by offsetDistance, so the fill starts under the cursor
        // point.
        float[] p = toBitmap(viewX, viewY);
        int w = workBitmap.getWidth();
        int h = workBitmap.getHeight();
        int sx = (int) Math.floor(p[0]);
        int sy = (int) Math.floor(p[1]);
        // Touches outside the picture do nothing and add no undo step.
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) return;
        int[] px = pixels();
        int seed = px[sy * w + sx];
        // A transparent seed does nothing, so tapping an erased area records no step.
        if ((seed >>> 24) == 0) return;
        // px is cleared in place, so the undo snapshot must be a copy taken before the fill.
        int[] before = px.clone();
        // Example: threshold 20 gives 20 * 255 / 50 = 102, so each channel may differ by up to
        // 102.
        int tol = Math.max(0, Math.min(50, threshold)) * 255 / 50;

        // Iterative 4-connected fill; a pixel is cleared when pushed so it is never pushed twice.
        int[] stack = new int[256];
        int sp = 0;
        stack[sp++] = sy * w + sx;
        px[sy * w + sx] = 0;
        while (sp > 0) {
            int i = stack[--sp];
            // Indices are row-major: i = y * w + x.
            int x = i % w, y = i / w;
            for (int k = 0; k < 4; k++) {
                int nx = x + (k == 0 ? 1 : k == 1 ? -1 : 0);
                int ny = y + (k == 2 ? 1 : k == 3 ? -1 : 0);
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int n = ny * w + nx;
                if (matches(px[n], seed, tol)) {
                    // The stack doubles when full, so large areas need no recursion.
                    if (sp == stack.length) stack = Arrays.copyOf(stack, sp * 2);
                    stack[sp++] = n;
                    px[n] = 0;
                }
            }
        }
        // The whole fill is one undo step, even if only the seed pixel was cleared.
        addStep(before);
        setAllPixels(px);
        invalidate();
    }

    private static boolean matches(int c, int seed, int tol) {
        // Already-cleared pixels have alpha 0 and fail here, which keeps a pixel from being pushed
        // twice. The seed's alpha is not compared.
        return (c >>> 24) != 0
                && Math.abs(((c >> 16) & 0xFF) - ((seed >> 16) & 0xFF)) <= tol
                && Math.abs(((c >> 8) & 0xFF) - ((seed >> 8) & 0xFF)) <= tol
                && Math.abs((c & 0xFF) - (seed & 0xFF)) <= tol;
    }

    // Records the state before a new step; a new step clears the redo list.
    private void addStep(int[] before) {
        undoList.add(before);
        redoList.clear();
    }

    /**
     * Snapshot of the whole picture as width * height ints in row-major order.
     */
    private int[] pixels() {
        int w = workBitmap.getWidth(), h = workBitmap.getHeight();
        int[] px = new int[w * h];
        workBitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private void setAllPixels(int[] px) {
        // The array must hold width * height pixels; snapshots always do, as the working bitmap's
        // size never changes.
        int w = workBitmap.getWidth(), h = workBitmap.getHeight();
        workBitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
