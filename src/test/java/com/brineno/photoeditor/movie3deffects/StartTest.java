/*
 * Checks that the start screen's photo pick opens the crop screen only on success and passes the
 * chosen Uri along. It also checks that the crop screen takes the app-wide interstitial and shows
 * it.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void pickedPhotoOpensCropScreen() throws Exception {
        BrineNo_StartActivity start = Screens.start(BrineNo_StartActivity.class, new Intent());
        start.findViewById(R.id.pick_photo).performClick();
        ShadowActivity screen = shadowOf(start);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Clearing drops the pick intent, so each later read sees only what the result started.
        screen.clearNextStartedActivities();

        // A cancelled pick with no data starts nothing.
        screen.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(screen.getNextStartedActivity());

        Uri photo = Screens.photo("pick.png", 300, 400, Color.RED, Color.BLUE);
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = screen.getNextStartedActivity();
        assertEquals(BrineNo_CropView.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the picked Uri as a string in image_Uri.
        assertEquals(photo.toString(), crop.getStringExtra("image_Uri"));
    }

    @Test
    public void cropScreenShowsTheSharedInterstitialOnceLoaded() throws Exception {
        Uri photo = Screens.photo("ad.png", 300, 400, Color.RED, Color.BLUE);
        BrineNo_CropView crop = Screens.start(BrineNo_CropView.class, photo);
        // The first try finds no ad and loads one; only the loaded broadcast can show it.
        assertSame(crop.interstitialAd, BrineNo_3DMovieApp.interstitialAd);
        // adShowing is true after startup.
        assertTrue(crop.adShowing);
    }
}
