/*
 * Saves an all-red 200×100 photo on the default background and checks the PNG written to the 3D
 * Movie Effects folder. It also checks that the share screen shows that picture and sends it as
 * image/png through a chooser.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    @Test
    public void saveWritesTheCompositionAndShareSendsIt() throws Exception {
        Uri photo = Screens.photo("p.png", 200, 100, Color.RED, Color.RED);
        BrineNo_MovieEffectFrames a = Screens.start(BrineNo_MovieEffectFrames.class, photo);
        // Earlier pictures hold every name a random number up to 999 could give.
        File folder = new File(Environment.getExternalStorageDirectory(), "3D Movie Effects");
        folder.mkdirs();
        // Empty files named 3d_movie_effects_0 to 3d_movie_effects_999 fill the folder before the
        // save.
        for (int i = 0; i < 1000; i++) {
            new File(folder, "3d_movie_effects_" + i + ".png").createNewFile();
        }
        // The top-left pixel of img_1, the starting background, is the colour expected at the
        // saved picture's corner.
        int bg = BitmapFactory.decodeResource(a.getResources(), R.drawable.img_1).getPixel(0, 0);
        a.findViewById(R.id.save).performClick();
        Screens.idle(1000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrineNo_SaveNShareActivity.class.getName(), next.getComponent().getClassName());
        // A successful save opens the share screen and finishes this one.
        assertTrue(a.isFinishing());
        Uri saved = Uri.parse(next.getStringExtra("imageToShare-uri"));
        File f = new File(saved.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "3D Movie Effects"), f.getParentFile());
        assertTrue(f.getName().matches("3d_movie_effects_\\d+\\.png"));
        // None of the 1000 empty files grew, so the save wrote a new name and overwrote none of
        // them.
        for (int i = 0; i < 1000; i++) {
            assertEquals(0, new File(folder, "3d_movie_effects_" + i + ".png").length());
        }
        Bitmap b = Screens.decode(saved);
        // The centre is the red cut-out, and pixel (2, 2) is the background showing through.
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        assertEquals(bg, b.getPixel(2, 2));

        BrineNo_SaveNShareActivity s = Screens.start(BrineNo_SaveNShareActivity.class, next);
        Drawable d = ((ImageView) s.findViewById(R.id.share_image)).getDrawable();
        // The share screen shows the picture at the saved file's size.
        assertEquals(b.getWidth(), d.getIntrinsicWidth());
        assertEquals(b.getHeight(), d.getIntrinsicHeight());
        s.findViewById(R.id.share).performClick();
        // Share starts a chooser around an ACTION_SEND intent whose stream is the saved file's
        // Uri.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
