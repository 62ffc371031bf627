/*
 * Checks the touch gestures on the effects screen's top image by reading its image matrix before
 * and after synthetic touch events. One finger translates the image, three fingers dragged down
 * lower its alpha, and two fingers rotate and scale it about their midpoint.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest {
    private ImageView img;

    @Before
    public void setUp() throws Exception {
        BrineNo_MovieEffectFrames a = Screens.start(BrineNo_MovieEffectFrames.class,
                Screens.photo("g.png", 200, 100, Color.RED, Color.BLUE));
        img = a.findViewById(R.id.top_image);
    }

    /**
     * Reads the current image matrix into its nine values, which are indexed by the Matrix
     * constants.
     */
    private float[] m() {
        float[] v = new float[9];
        img.getImageMatrix().getValues(v);
        return v;
    }

    /** Two fingers r px either side of (160, 235) on a line turned deg clockwise. */
    private void two(int action, double r, double deg) {
        // Puts the two fingers at the midpoint ± (r·cos deg, r·sin deg), so their spread is always
        // 2r.
        float dx = (float) (r * Math.cos(Math.toRadians(deg))), dy = (float) (r * Math.sin(Math.toRadians(deg)));
        Screens.touch(img, action, 160 - dx, 235 - dy, 160 + dx, 235 + dy);
    }

    /**
     * For a matrix that only rotates and scales evenly, atan2(skewY, scaleX) gives the angle and
     * hypot(scaleX, skewY) gives the scale.
     */
    private void assertTurnAndScale(double deg, double scale) {
        float[] v = m();
        assertEquals(deg, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.01);
        assertEquals(scale, Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.001);
    }

    @Test
    public void dragMovesTheCutOut() {
        float[] v = m();
        // Moving via (120, 110) to (130, 140) adds the total finger movement, (30, 40), to the
        // translation.
        Screens.drag(img, 100, 100, 120, 110, 130, 140);
        float[] w = m();
        assertEquals(v[Matrix.MTRANS_X] + 30, w[Matrix.MTRANS_X], 0.01);
        assertEquals(v[Matrix.MTRANS_Y] + 40, w[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void threeFingersDraggedDownFadeTheCutOut() {
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so these actions mean that
        // pointer 1 or pointer 2 went down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int third = MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        Screens.touch(img, MotionEvent.ACTION_DOWN, 100, 100);
        Screens.touch(img, second, 100, 100, 150, 100);
        Screens.touch(img, third, 100, 100, 150, 100, 200, 100);
        Screens.touch(img, MotionEvent.ACTION_MOVE, 100, 150, 150, 150, 200, 150);
        // All three fingers move 50 px down (y 100 to 150), and the image alpha drops from 255 to
        // 205.
        assertEquals(205, img.getImageAlpha());
    }

    @Test
    public void twoFingersTurnAndPinchTheCutOut() {
        // The first finger at (60, 235) is where the left finger of two(..., 100, 0) lands,
        // because 160 − 100 = 60.
        Screens.touch(img, MotionEvent.ACTION_DOWN, 60, 235);
        two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0);
        // The spread stays 200 px while the line turns 30°, so only the angle changes.
        two(MotionEvent.ACTION_MOVE, 100, 30);
        assertTurnAndScale(30, 0.8);
        // The pinch starts past the detector's slop; only the next move scales (360 / 240 = 1.5).
        two(MotionEvent.ACTION_MOVE, 120, 30);
        two(MotionEvent.ACTION_MOVE, 180, 30);
        // Scaling by 360 / 240 = 1.5 takes the scale from 0.8 to 0.8 × 1.5 = 1.2, with the angle
        // unchanged.
        assertTurnAndScale(30, 1.2);
    }
}
