/*
 * Drives the start screen with the photo named by the photo system property and opens the crop
 * screen it launches. It then draws that screen's whole window into a PNG under target. It asserts
 * nothing and only prints where the picture went.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: mvn -q test -Dtest=LaunchApp -Dphoto=/path/to/photo.png
 * (not one of the tests: its name keeps it out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        BrineNo_StartActivity start = Screens.start(BrineNo_StartActivity.class, new Intent());
        start.findViewById(R.id.pick_photo).performClick();
        ShadowActivity screen = shadowOf(start);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        // Clearing the queue drops the pick intent, so the next started activity read below is the
        // crop screen.
        screen.clearNextStartedActivities();
        // Without -Dphoto the property is null, and new File(null) throws a NullPointerException.
        File photo = new File(System.getProperty("photo"));
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent next = screen.getNextStartedActivity();
        Activity crop = Screens.start(BrineNo_CropView.class, next);

        View window = crop.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
        // zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The PNG goes to target/crop-screen.png under the working directory, replacing any
        // earlier one.
        File out = new File(System.getProperty("user.dir"), "target/crop-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved: " + out.getAbsolutePath());
    }
}
