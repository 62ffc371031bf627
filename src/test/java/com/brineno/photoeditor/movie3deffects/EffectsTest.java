/*
 * Checks the photo-effects screen started with a 200×100 photo whose left half is red and right
 * half is blue. The tests cover background choice from the strip and the gallery, failing eraser
 * and save hand-offs, mirroring of the cut-out, the points counter and its reward credit, and the
 * exit dialog. Each test builds a fresh screen through Screens.start and then reads the views'
 * bitmaps, the started intents and the latest toast.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    /**
     * Every test here starts from the same two-colour photo, so x 10 is always red and x 190 is
     * always blue.
     */
    private static BrineNo_MovieEffectFrames start() throws Exception {
        return Screens.start(BrineNo_MovieEffectFrames.class, Screens.photo("p.png", 200, 100, Color.RED, Color.BLUE));
    }

    /**
     * Reads the bitmap an ImageView draws. It only works while the view holds a BitmapDrawable,
     * and any other drawable fails the cast.
     */
    private static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void backgroundsComeFromStripAndLandscapeGalleryPhotos() throws Exception {
        BrineNo_MovieEffectFrames a = start();
        Bitmap img1 = BitmapFactory.decodeResource(a.getResources(), R.drawable.img_1);
        assertTrue(shown(a, R.id.background_img).sameAs(img1));
        a.findViewById(R.id.backgrond5).performClick();
        assertTrue(shown(a, R.id.background_img).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.img_5)));

        ShadowActivity s = shadowOf(a);
        // The Gallery button starts a pick for a result with request code 20. The same pick intent
        // is replayed below to hand back each chosen photo.
        Screens.withText(a, "Gallery").performClick();
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri wide = Screens.photo("w.png", 60, 40, Color.GREEN, Color.GREEN);
        // The gallery's path for the photo, whose EXIF can't be read.
        a.imagePath = "/missing.png";
        s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(wide));
        // A 60×40 landscape photo is accepted, and sameAs also demands the decoded size, so it is
        // shown at 60×40.
        assertTrue(shown(a, R.id.background_img).sameAs(Screens.decode(wide)));

        // A 40×60 portrait and a 40×40 square are both refused, so the width must be strictly
        // greater than the height. Each refusal leaves the landscape background in place.
        for (int h : new int[] {60, 40}) {
            // The reset makes the toast read below belong to this round and not to the one before.
            ShadowToast.reset();
            Uri u = Screens.photo("t.png", 40, h, Color.YELLOW, Color.YELLOW);
            s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(u));
            assertEquals("Width must be greater than height", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(a, R.id.background_img).sameAs(Screens.decode(wide)));
        }
    }

    @Test
    public void unwritableFoldersStopEraserAndSave() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Plain files named Temp and 3D Movie Effects sit where those folders would go, so no
        // folder can be made there.
        new File(storage, "Temp").createNewFile();
        new File(storage, "3D Movie Effects").createNewFile();
        BrineNo_MovieEffectFrames a = start();
        a.findViewById(R.id.eraser).performClick();
        // The eraser hand-off works through posted work, and a second of looper time lets it
        // finish before the toast is read.
        Screens.idle(1000);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.findViewById(R.id.save).performClick();
        Screens.idle(1000);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // A failed save starts no share screen and leaves this screen open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void flipMirrorsTheCutOutAndFlipsBack() throws Exception {
        BrineNo_MovieEffectFrames a = start();
        Bitmap first = shown(a, R.id.top_image);
        assertEquals(Color.RED, first.getPixel(10, 50));
        View flip = a.findViewById(R.id.flip);
        flip.performClick();
        Bitmap b = shown(a, R.id.top_image);
        // After one flip the halves swap: blue on the left at x 10 and red on the right at width −
        // 10.
        assertEquals(Color.BLUE, b.getPixel(10, 50));
        assertEquals(Color.RED, b.getPixel(b.getWidth() - 10, 50));
        flip.performClick();
        // The second flip hands back the very first Bitmap object, not a redrawn copy.
        assertSame(first, shown(a, R.id.top_image));
    }

    @Test
    public void firstStartGrantsFiftyAndRewardAddsTwenty() throws Exception {
        BrineNo_MovieEffectFrames a = start();
        TextView points = a.findViewById(R.id.points);
        assertEquals("Gain Points: 50", points.getText().toString());
        View coins = a.findViewById(R.id.coins_layout);
        assertEquals(View.INVISIBLE, coins.getVisibility());
        // A reward credits 20 (50 + 20 = 70). It updates both the points and total labels and
        // reveals the coins layout.
        a.onRewarded(new RewardItem() {});
        assertEquals("Gain Points: 70", points.getText().toString());
        assertEquals("70", ((TextView) a.findViewById(R.id.total_points)).getText().toString());
        assertEquals(View.VISIBLE, coins.getVisibility());
        a.findViewById(R.id.result).performClick();
        assertEquals(View.INVISIBLE, coins.getVisibility());

        // A second screen started afterwards still shows 70, so the points outlive the screen that
        // earned them.
        TextView again = start().findViewById(R.id.points);
        assertEquals("Gain Points: 70", again.getText().toString());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        BrineNo_MovieEffectFrames a = start();
        // Back opens a confirm dialog and does not finish at once. No only dismisses it, and Yes
        // finishes the screen.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialogButton_no).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(a.isFinishing());
    }
}
