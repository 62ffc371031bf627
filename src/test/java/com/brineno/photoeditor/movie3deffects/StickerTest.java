/*
 * Checks the sticker strip on the effects screen. Free stickers are added, dragged and deleted,
 * and locked ones are unlocked for 10 points. With no points a confirm offers a video ad that
 * needs a connection, and a new sticker takes the previous one out of edit. Each test opens the
 * strip first and counts stickers by the children added to the root layout after setup.
 */
package com.brineno.photoeditor.movie3deffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    private BrineNo_MovieEffectFrames a;
    private RelativeLayout root;
    /**
     * The root's child count before any sticker. New stickers are appended after these children.
     */
    private int n;

    @Before
    public void setUp() throws Exception {
        a = Screens.start(BrineNo_MovieEffectFrames.class, Screens.photo("p.png", 200, 100, Color.RED, Color.BLUE));
        root = a.findViewById(R.id.rootRelative);
        n = root.getChildCount();
        a.findViewById(R.id.sticker).performClick();
    }

    /**
     * Indexes the strip buttons from 1. It first checks that the strip holds one row of 66
     * buttons.
     */
    private ImageButton button(int i) {
        HorizontalScrollView s = a.findViewById(R.id.sticker_scroll);
        assertEquals(1, s.getChildCount());
        LinearLayout row = (LinearLayout) s.getChildAt(0);
        assertEquals(66, row.getChildCount());
        return (ImageButton) row.getChildAt(i - 1);
    }

    private View add(int i) {
        button(i).performClick();
        Screens.idle(100);
        // A new sticker is the root's last child once the posted work has run.
        return root.getChildAt(root.getChildCount() - 1);
    }

    private void tap(float x, float y) {
        Screens.touch(root, MotionEvent.ACTION_DOWN, x, y);
        Screens.touch(root, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Confirms the dialog that is showing and lets its posted work run.
     */
    private void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialogButtonyes).performClick();
        Screens.idle(100);
    }

    @Test
    public void freeStickerMovesAndDeletes() {
        // A button with no drawable is free; the locked ones carry a drawable.
        assertNull(button(35).getDrawable());
        View s = add(35);
        assertTrue(s instanceof StickerView);
        // The 48 px picture is centred, so its delete handle is 24 px up and left of the centre.
        float x = s.getWidth() / 2f, y = s.getHeight() / 2f;
        // Dragging by (−20, −20) moves the delete handle from (x−24, y−24) to (x−44, y−44). A tap
        // at the old spot removes nothing, and a tap at the new one does.
        Screens.drag(root, x, y, x - 20, y - 20);
        tap(x - 24, y - 24);
        assertEquals(n + 1, root.getChildCount());
        tap(x - 44, y - 44);
        assertEquals(n, root.getChildCount());
    }

    @Test
    public void lockedStickerUnlocksForTenPoints() {
        ImageButton b = button(36);
        assertNotNull(b.getDrawable());
        // Clicking a locked sticker only opens a confirm, and nothing is added yet.
        b.performClick();
        assertEquals(n, root.getChildCount());
        yes();
        // Unlocking costs 10 of the 50 starting points. It records button_36 in the Button_Points
        // preferences, clears the button's drawable and adds the sticker.
        assertEquals(40, a.getPoints());
        assertTrue(a.getSharedPreferences("Button_Points", 0).getBoolean("button_36", false));
        assertNull(b.getDrawable());
        assertTrue(root.getChildAt(n) instanceof StickerView);
        add(36);
        // Once unlocked, the sticker can be added again at no cost.
        assertEquals(n + 2, root.getChildCount());
        assertEquals(40, a.getPoints());
        a.findViewById(R.id.sticker).performClick();
        // Closing and reopening the strip rebuilds the buttons. Button 36 stays unlocked, and
        // button 37 is still locked.
        a.findViewById(R.id.sticker).performClick();
        assertNull(button(36).getDrawable());
        assertNotNull(button(37).getDrawable());
    }

    @Test
    public void noPointsOffersVideoAdThatNeedsInternet() {
        ConnectivityManager manager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        a.savePoints(0);
        // With 0 points, the click on locked sticker 40 opens a confirm. With no active network,
        // Yes only toasts, adds nothing and leaves the points at 0.
        add(40);
        yes();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertEquals(n, root.getChildCount());
        assertEquals(0, a.getPoints());

        network.setActiveNetworkInfo(online);
        add(40);
        yes();
        // With the network back, Yes brings in at least 20 points and reveals the coins layout.
        assertTrue(a.getPoints() >= 20);
        assertEquals(View.VISIBLE, a.findViewById(R.id.coins_layout).getVisibility());
    }

    @Test
    public void secondStickerTakesFirstOutOfEdit() {
        View f = add(1);
        View s = add(2);
        float x = s.getWidth() / 2f, y = s.getHeight() / 2f;
        // Adding sticker 2 takes sticker 1 out of edit. The drag moves sticker 2 to the lower
        // right, away from sticker 1's handles.
        Screens.drag(root, x, y, x + 60, y + 60);
        // Out of edit the first one's delete handle is just its picture: the tap puts it back in edit.
        tap(x - 24, y - 24);
        assertEquals(n + 2, root.getChildCount());
        // The second tap on the same spot deletes sticker 1. Sticker 2 then moves down to index n.
        tap(x - 24, y - 24);
        assertEquals(-1, root.indexOfChild(f));
        assertEquals(n, root.indexOfChild(s));
    }
}
