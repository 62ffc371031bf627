/*
 * Checks the erase screen, both when it is handed a photo by the effects screen and when it is
 * started directly. The tests cover the erase stroke and its result, auto-erase with undo and
 * redo, the colour threshold, opening from a caller's file list, and the toggling of the brush and
 * threshold panels. They also cover the offline toast from the ad button, closing on an unreadable
 * photo, staying open on a failed save, and leaving no posted work once destroyed. Pixel checks go
 * through alpha, which maps a touch point on the canvas view back to a bitmap pixel.
 */
package com.brineno.photoeditor.movie3deffects;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {

    /**
     * The tool modes are static, so they persist across screens and tests. Setting them before
     * each test gives every erase screen the same starting tool, which the first drag in
     * toolsUndoRedoAndThreshold shows only pans.
     */
    @Before
    public void zoomTool() {
        BrineNo_EraseImage.drawMode = true;
        BrineNo_EraseImage.eraseMode = true;
        BrineNo_EraseImage.autoEraseMode = false;
    }

    @Test
    public void erasedPhotoGoesBackToEffectsScreen() throws Exception {
        Uri photo = Screens.photo("flow.png", 200, 300, Color.RED, Color.BLUE);
        BrineNo_MovieEffectFrames fx = Screens.start(BrineNo_MovieEffectFrames.class, photo);
        // The eraser button hands the cut-out to the erase screen for a result. Its intent is
        // taken from the effects screen and replayed to start that screen for real.
        fx.findViewById(R.id.eraser).performClick();
        Screens.idle(1000);
        ShadowActivity sf = shadowOf(fx);
        Intent open = sf.getNextStartedActivityForResult().intent;
        BrineNo_EraseImage er = Screens.start(BrineNo_EraseImage.class, open);
        er.findViewById(R.id.zoom).performClick();
        ViewGroup p = er.findViewById(R.id.paintlayout);
        View c = p.getChildAt(0);
        // After the zoom button this drag erases. The stroke along y 300 clears the picture at y
        // 150 and leaves y 300 opaque, as the checks below show.
        Screens.drag(p, 130, 300, 190, 300);
        Screens.withText(er, "Save").performClick();
        Screens.idle(1000);
        ShadowActivity se = shadowOf(er);
        // Save finishes the screen with result code 3. The erase_image extra holds the saved PNG's
        // Uri as a string.
        assertEquals(3, se.getResultCode());
        assertTrue(er.isFinishing());
        Bitmap png = Screens.decode(Uri.parse(se.getResultIntent().getStringExtra("erase_image")));
        assertEquals(0, alpha(png, c, 160, 150));
        assertEquals(255, alpha(png, c, 160, 300));

        // Replaying the result into the effects screen puts the erased picture on its top image.
        // Mapping through the erase canvas's size finds the cleared point still transparent.
        sf.receiveResult(open, 3, se.getResultIntent());
        ImageView top = fx.findViewById(R.id.top_image);
        assertEquals(0, alpha(((BitmapDrawable) top.getDrawable()).getBitmap(), c, 160, 150));
    }

    @Test
    public void toolsUndoRedoAndThreshold() throws Exception {
        // Red channels 100 and 202 differ by 102, the most threshold 20 accepts.
        Uri photo = Screens.photo("two.png", 200, 100, Color.rgb(100, 100, 100), Color.rgb(202, 100, 100));
        BrineNo_EraseImage er = Screens.start(BrineNo_EraseImage.class, photo);
        ViewGroup p = er.findViewById(R.id.paintlayout);
        EraseCanvas c = (EraseCanvas) p.getChildAt(0);
        // The zoom/move tool pans there and back, erasing nothing.
        Screens.drag(p, 80, 300, 80, 200, 80, 300);
        // The picture is still fully opaque after panning.
        assertEquals(255, alpha(c.getBitmap(), c, 80, 150));

        er.findViewById(R.id.auto_erase).performClick();
        // The finger is below the picture; the point 150 px above it is on the left half.
        Screens.touch(p, MotionEvent.ACTION_DOWN, 80, 300);
        // At the starting threshold the 102 gap is close enough, so the erase spreads from the
        // left half into the right, and x 240 is cleared too.
        assertEquals(0, alpha(c.getBitmap(), c, 240, 150));
        // Undo restores the whole picture and redo clears it again. The final undo leaves it whole
        // for the threshold check.
        er.findViewById(R.id.undo).performClick();
        assertEquals(255, alpha(c.getBitmap(), c, 80, 150));
        er.findViewById(R.id.redo).performClick();
        assertEquals(0, alpha(c.getBitmap(), c, 80, 150));
        er.findViewById(R.id.undo).performClick();

        ((SeekBar) er.findViewById(R.id.seek_thresold)).setProgress(19);
        // One step lower on the seek bar, the same touch clears only the touched left half and
        // leaves the right half opaque.
        Screens.touch(p, MotionEvent.ACTION_DOWN, 80, 300);
        Bitmap b = c.getBitmap();
        assertEquals(0, alpha(b, c, 80, 150));
        assertEquals(255, alpha(b, c, 240, 150));
    }

    @Test
    public void callerFileListOpensThatPicture() throws Exception {
        ArrayList<String> l = new ArrayList<>();
        l.add(Screens.photo("list.png", 30, 20, Color.RED, Color.BLUE).getPath());
        // Without image_Uri, the value, array_list and name extras make the screen open the listed
        // file.
        Intent i = new Intent().putExtra("value", 1).putStringArrayListExtra("array_list", l).putExtra("name", "n");
        BrineNo_EraseImage er = Screens.start(BrineNo_EraseImage.class, i);
        Bitmap b = ((EraseCanvas) ((ViewGroup) er.findViewById(R.id.paintlayout)).getChildAt(0)).getBitmap();
        // The bitmap keeps the file's 30 px width and both corner colours, so the picture is
        // loaded unscaled and unrotated.
        assertEquals(30, b.getWidth());
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(Color.BLUE, b.getPixel(29, 19));
    }

    @Test
    public void panelsAndOfflineAdToast() throws Exception {
        BrineNo_EraseImage er = Screens.start(BrineNo_EraseImage.class, Screens.photo("p.png", 20, 20, Color.RED, Color.RED));
        View s = er.findViewById(R.id.seekbar_layout);
        View t = er.findViewById(R.id.Threshold_layout);
        View b = er.findViewById(R.id.brush);
        View th = Screens.withText(er, "Threshold");
        // Brush and Threshold each toggle their own panel and hide the other: brush shows the size
        // bar, a second brush hides both, and Threshold then brings up only its panel.
        b.performClick();
        panels(s, t, VISIBLE, INVISIBLE);
        b.performClick();
        panels(s, t, INVISIBLE, INVISIBLE);
        th.performClick();
        panels(s, t, INVISIBLE, VISIBLE);
        b.performClick();
        panels(s, t, VISIBLE, INVISIBLE);
        th.performClick();
        panels(s, t, INVISIBLE, VISIBLE);
        th.performClick();
        panels(s, t, INVISIBLE, INVISIBLE);
        // Auto-erase also brings up the threshold panel.
        er.findViewById(R.id.auto_erase).performClick();
        panels(s, t, INVISIBLE, VISIBLE);

        // Robolectric's network infos have no type name, which the screen reads.
        for (NetworkInfo n : ((ConnectivityManager) er.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == 1 ? "WIFI" : "MOBILE");
            // Every network is marked disconnected, so the ad button only toasts and leaves the ad
            // panel visible.
            shadowOf(n).setConnectionStatus(false);
        }
        er.findViewById(R.id.admobNativeButton).performClick();
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, er.findViewById(R.id.admobNativeAdsShow).getVisibility());
    }

    @Test
    public void missingPhotoClosesAndFailedSaveStays() throws Exception {
        // A file Uri to a path that does not exist makes the screen toast and finish during setup.
        Intent missing = new Intent().putExtra("image_Uri", "file:///missing.png");
        ActivityController<BrineNo_EraseImage> c = Robolectric.buildActivity(BrineNo_EraseImage.class, missing).setup();
        assertTrue(c.get().isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
        c.destroy();

        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named Temp where the save folder would go makes the save fail, so the
        // screen stays open.
        new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile();
        Intent i = new Intent().putExtra("image_Uri", Screens.photo("p.png", 20, 20, Color.RED, Color.RED).toString());
        c = Robolectric.buildActivity(BrineNo_EraseImage.class, i).setup();
        Screens.withText(c.get(), "Save").performClick();
        Screens.idle(1000);
        assertFalse(c.get().isFinishing());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // Once closed, the ad button's colour cycle leaves nothing on the main thread.
        c.pause().stop().destroy();
        Screens.idle(2000);
        // A next scheduled time of Duration.ZERO means the main looper holds no pending task.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Checks the size-bar panel s and the threshold panel t against the expected visibilities.
     */
    private static void panels(View s, View t, int sv, int tv) {
        assertEquals(sv, s.getVisibility());
        assertEquals(tv, t.getVisibility());
    }

    /**
     * Maps view point (x, y) into bitmap b, assuming b is drawn fit-centred in view c: it scales
     * by the smaller ratio s and subtracts half the spare space on each axis. For a 400×400 view
     * and a 200×100 bitmap, s = min(2, 4) = 2, the offsets are 0 and 100, and (160, 150) maps to
     * pixel (80, 25).
     */
    private static int alpha(Bitmap b, View c, float x, float y) {
        float s = Math.min((float) c.getWidth() / b.getWidth(), (float) c.getHeight() / b.getHeight());
        return Color.alpha(b.getPixel((int) ((x - (c.getWidth() - b.getWidth() * s) / 2) / s),
                (int) ((y - (c.getHeight() - b.getHeight() * s) / 2) / s)));
    }
}
