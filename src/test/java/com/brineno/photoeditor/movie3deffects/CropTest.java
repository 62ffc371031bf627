/*
 * Robolectric tests with native graphics that open the crop screen on generated photos, drag
 * traces over its crop view and press its buttons. They then check the saved picture, the next
 * screen and the toasts. Each test starts its screen through Screens, so crop always refers to the
 * last screen opened.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    private BrineNo_CropView crop;

    /** Traces on a 300x400 photo, which keeps its size on the 320x470 screen. */
    private void trace(float... xy) throws Exception {
        crop = Screens.start(BrineNo_CropView.class, Screens.photo("p.png", 300, 400, Color.RED, Color.BLUE));
        Screens.drag(crop.findViewById(R.id.crop_it), xy);
    }

    @Test
    public void closedLoopKeepsInsideAndOpensEffects() throws Exception {
        // Ends 35 px below its start, so the loop counts as closed.
        trace(40, 100, 260, 100, 260, 300, 40, 300, 40, 135);
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1000);
        // The next screen must be the movie-effect frames, given the saved file's URI string in
        // the "image_Uri" extra.
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(BrineNo_MovieEffectFrames.class.getName(), next.getComponent().getClassName());
        Uri saved = crop.savedImageUri;
        assertEquals(saved.toString(), next.getStringExtra("image_Uri"));
        // The saved file must lie directly in a Temp folder at the top of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp"), new File(saved.getPath()).getParentFile());
        Bitmap b = Screens.decode(saved);
        // Inside the loop both colours survive unchanged.
        assertEquals(Color.RED, b.getPixel(100, 200));
        assertEquals(Color.BLUE, b.getPixel(200, 200));
        // (0,0), (20,50) on the way to the start (40,100), above and below the loop
        for (int[] p : new int[][] {{0, 0}, {20, 50}, {150, 30}, {150, 360}}) {
            // Alpha 0 means the pixel was removed.
            assertEquals(0, Color.alpha(b.getPixel(p[0], p[1])));
        }
    }

    @Test
    public void openTraceKeepsOutside() throws Exception {
        // This trace ends about 444 px from its start, so it is open. (220, 80) lies on the side
        // of the chord from (20,20) to (280,380) that the trace encloses and must be cleared; (50,
        // 300) is on the other side and must keep its red.
        trace(20, 20, 280, 20, 280, 380);
        crop.findViewById(R.id.done).performClick();
        // The result is read from the screen's image view right after the click.
        Bitmap b = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.our_image)).getDrawable()).getBitmap();
        assertEquals(Color.RED, b.getPixel(50, 300));
        assertEquals(0, Color.alpha(b.getPixel(220, 80)));
    }

    @Test
    public void resetThenDoneAsksForCrop() throws Exception {
        trace(40, 100, 260, 100, 260, 300);
        // Before reset, the trace can be seen in the static points list.
        assertFalse(CropOverlayView.points.isEmpty());
        crop.findViewById(R.id.reset).performClick();
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1000);
        // After reset, done only shows a toast and writes no Temp folder.
        assertEquals("please Crop it", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Temp").exists());
        crop.findViewById(R.id.CloseView).performClick();
        // Clicking CloseView must leave closeView invisible.
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.closeView).getVisibility());
    }

    @Test
    public void tinyPhotoGrowsAndMissingPhotoClosesTheScreen() throws Exception {
        crop = Screens.start(BrineNo_CropView.class, Screens.photo("t.png", 8, 8, Color.RED, Color.BLUE));
        // An 8x8 photo must be enlarged to a square at least 299 px wide.
        assertTrue(BrineNo_CropView.sourceBitmap.getWidth() >= 299);
        assertEquals(BrineNo_CropView.sourceBitmap.getWidth(), BrineNo_CropView.sourceBitmap.getHeight());

        // A URI to a missing file must make the screen finish with a toast.
        crop = Screens.start(BrineNo_CropView.class, Uri.fromFile(new File("/missing.png")));
        assertTrue(crop.isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unwritableTempKeepsTheCropScreen() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named Temp stands where the folder must go, so saving fails: no next screen
        // starts and an error toast shows.
        new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile();
        trace(40, 100, 260, 100, 260, 300, 40, 300, 40, 135);
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1000);
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
