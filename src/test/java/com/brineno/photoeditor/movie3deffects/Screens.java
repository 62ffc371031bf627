/*
 * Holds the helpers the screen tests share: writing a two-colour PNG photo, starting a screen with
 * or without a photo, running the main looper, finding a view by its text, and sending touch
 * events. start clears the app-wide interstitial and runs the looper once, so every screen begins
 * from the same state.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Made photos, screen starts and touches shared by the tests. */
final class Screens {
    private Screens() {
    }

    /** A PNG photo: the left half leftColor, the right half rightColor. */
    static Uri photo(String name, int width, int height, int leftColor, int rightColor) throws Exception {
        // The photo is split at width / 2, so a 200 px width gives x 0–99 the left colour. A
        // single row is filled once and then copied into every line.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int x = 0; x < width; x++) {
            row[x] = x < width / 2 ? leftColor : rightColor;
        }
        for (int y = 0; y < height; y++) {
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        // Photos live in the app's files directory, so a second photo with the same name replaces
        // the first.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The app keeps one interstitial ad in a static field. Clearing it stops an ad left by an
        // earlier screen from carrying into this one.
        BrineNo_3DMovieApp.interstitialAd = null;
        // setClass points the intent at the requested screen, even when it came from another
        // screen's started intent.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Running the looper once lets work posted during setup finish before the caller looks at
        // the views.
        idle(0);
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen, Uri photo) {
        // Screens that open a photo read its Uri as a string from the image_Uri extra.
        return start(screen, new Intent().putExtra("image_Uri", photo.toString()));
    }

    /** Runs what the main looper holds, and what falls due within the given milliseconds. */
    static void idle(long millis) {
        // idleFor moves the clock forward and runs tasks as they fall due. The plain idle that
        // follows runs whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap decode(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }

    static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first match in the decor view's tree. get(0) throws an
        // IndexOutOfBoundsException when no view shows the text.
        return found.get(0);
    }

    /** One touch event; xy holds x and y of each pointer. */
    static boolean touch(View view, int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1] as its coordinates and i as its id, so an odd
        // trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are both 0, precision is 1, and device, edge flags, source and
        // flags are all 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        boolean taken = view.dispatchTouchEvent(event);
        // The event comes from a pool. Dispatch is synchronous, so it is recycled straight after.
        event.recycle();
        return taken;
    }

    /** A one-finger drag through the given points, from down to up. */
    static void drag(View view, float... xy) {
        // Needs at least one point. With only one point the drag is a down followed by an up in
        // the same spot.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
