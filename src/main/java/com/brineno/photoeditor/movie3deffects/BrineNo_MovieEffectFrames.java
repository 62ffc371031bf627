/*
 * Runs the editing screen where a chosen image is laid over a background picture, moved, scaled,
 * rotated, faded and flipped by touch, decorated with stickers, and saved as a PNG. onCreate
 * decodes the image from the "image_Uri" extra, fits it to the screen, writes a working copy to
 * external storage and wires every button. After that, onTouch rebuilds one shared Matrix from the
 * posX, posY, scaleFactor, imageRotation and imageAlpha fields that the four gesture listeners
 * update. Stickers 1 to 35 are free, while higher numbers need a stored unlock paid with points
 * kept in SharedPreferences: 10 per unlock, 20 per rewarded ad and 50 granted at the first start.
 * The eraser and gallery round trips return through onActivityResult, and saving captures the root
 * layout and passes its file URI to BrineNo_SaveNShareActivity.
 */
package com.brineno.photoeditor.movie3deffects;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Registered as the touch listener of the top image only, and as the listener of all three
 * rewarded ad instances, so every ad callback arrives here whichever instance fired.
 */
public class BrineNo_MovieEffectFrames extends AppCompatActivity implements View.OnTouchListener
        , RewardedVideoAdListener {
    /**
     * Unflipped, screen-fitted top bitmap. The flip button always mirrors this one, and the erase
     * result replaces it.
     */
    Bitmap sourceBitmap;
    public static int eraseRequestCode = 3;
    RelativeLayout rootLayout;
    RelativeLayout coinsLayout;
    /**
     * True while the top image shows sourceBitmap as it is; the flip button toggles it.
     */
    Boolean unflipped = true;
    HorizontalScrollView stickerScroll;
    /**
     * Set to 66 by showStickers; the numbers 1 to this count name the sticker drawables.
     */
    int stickerCount = 0;
    String stickerPrefix = null;
    final Context context = this;
    ProgressDialog progressDialog;
    /**
     * Chooses the folder saveBitmap writes to: false for the working copy in Temp used by the
     * eraser, true for the final picture.
     */
    boolean saveToAppFolder = false;
    /**
     * Set once any sticker is placed. The save handler checks it before using currentSticker,
     * which stays null until then.
     */
    boolean stickerAdded = false;
    /**
     * Stored under "isFirstTime" by every savePoints call. Finding it there on start means the 50
     * starting points were already granted.
     */
    String firstTimeKey = "IsFirstTimeLogin";
    /**
     * Which ad instance onRewardedVideoAdLoaded should show once a load completes; 0 means none is
     * waiting.
     */
    int pendingAd = 0;
    TextView pointsText;
    ImageButton stickerButton;
    /**
     * Thumbnail button last tapped, so the unlock dialog can clear its lock image.
     */
    ImageButton selectedSticker;
    public static boolean flag;
    TextView mainText;
    TextView subText;
    TextView totalPointsText;
    String imagePath;
    ImageView backgroundImage, topImage;
    HorizontalScrollView backgroundsScroll;
    ImageButton eraserButton, flipButton, stickerMenuButton, backgroundButton;
    /**
     * File URI of the last PNG that saveBitmap wrote, null until the first successful write. The
     * eraser sends it on, and the erase result overwrites it.
     */
    Uri imageUri;
    /**
     * Bitmap currently shown on the top image view; it is recycled in onDestroy.
     */
    Bitmap topBitmap;
    int bitmapWidth, bitmapHeight, screenWidth, screenHeight;
    private RewardedVideoAd rewardedAd1; // rewarded ad
    private RewardedVideoAd rewardedAd2; // rewarded ad
    private RewardedVideoAd rewardedAd3; // rewarded ad
    /**
     * Sticker in edit mode; null until the first sticker is added.
     */
    private StickerView currentSticker;
    /**
     * Alpha for the top image in the range 0 to 255, changed by the opacity gesture.
     */
    private int imageAlpha = 255;
    /**
     * Screen position of the top image's center; the move listener keeps it inside the screen.
     */
    private float posX = 0.0f;
    private float posY = 0.0f;
    private int imageHeight;
    private int imageWidth;
    /**
     * Shared by initTopImage and onTouch; onTouch resets and rebuilds it on each event.
     */
    private Matrix matrix = new Matrix();
    private MoveGestureDetector moveDetector;
    private RotationGestureDetector rotateDetector;
    private float imageRotation = 0.0f;      // amount to rotate iv
    private ScaleGestureDetector scaleDetector;
    /**
     * Current uniform scale of the top image, kept between 0.1 and 10 by the scale listener.
     */
    private float scaleFactor = 0.8f;
    /**
     * Threshold read only by initTopImage.
     */
    private float minScale = 0.1f;
    private OpacityGestureDetector opacityDetector;
    private ArrayList<View> stickers; // list of stickers in view page

    /**
     * Returns a new bitmap mirrored by a pre-scale of -1 on one axis. Type 1 mirrors top to bottom
     * and type 2 left to right. Any other type returns null without creating anything, and the
     * source is left as it was.
     */
    public static Bitmap flip(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1: // Vertical Flip
                matrix.preScale(1.0f, -1.0f);
                break;
            case 2: // Horizontal Flip
                matrix.preScale(-1.0f, 1.0f);
                break;
            default:
                return null;
        }
        // Return flipped bitmap
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Deletes the app's cache directory through deleteDir. Any exception is swallowed, so callers
     * never see a failure.
     */
    public static void clearCache(Context context) {
        try {
            BrineNo_MovieEffectFrames.deleteDir(context.getCacheDir());
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps at most one sticker in edit mode by switching the previous one off first. The new view
     * must be non-null, because setInEdit is called on it.
     */
    private void setCurrentSticker(StickerView view) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = view;
        currentSticker.setInEdit(true);
    }

    /**
     * Removes a file, or a directory depth first, and returns false for null or for a path that is
     * neither. It stops at the first child that cannot be deleted, so a failure leaves the
     * directory and its remaining entries in place.
     */
    public static boolean deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(file, aChildren));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Reads the orientation from the file at imagePath, not from the bitmap. Normal, unknown and
     * mirrored orientations return the input unchanged, and so does an IOException.
     */
    private Bitmap rotateByExif(Bitmap BitmapOrg) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
            if (rotationAngle == 0) {
                return BitmapOrg;
            }
            // Getting width & height of the given image.
            int w = BitmapOrg.getWidth();
            int h = BitmapOrg.getHeight();
            Matrix mtx = new Matrix();
            mtx.preRotate(rotationAngle);
            // With a rotation matrix, createBitmap returns the rotated bounds, so a 4000x3000
            // image tagged 90 comes back as 3000x4000. The landscape check in onActivityResult
            // sees these swapped sizes.
            return Bitmap.createBitmap(BitmapOrg, 0, 0, w, h, mtx, false);

        } catch (IOException e) {
            return BitmapOrg;
        }
    }

    /**
     * Stores the point balance and the first-time flag in the same edit. Storing the flag is what
     * stops onCreate from granting the starting points again.
     */
    public void savePoints(int points) {
        SharedPreferences mSharedPreferences = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("idName", points);
        editor.putString("isFirstTime", firstTimeKey);
        editor.apply();
        editor.commit();
    }

    /**
     * Each loader requests the same ad unit resource for its own instance; the outcome is reported
     * through this activity's listener callbacks.
     */
    private void loadRewardedAd1() {
        rewardedAd1.loadAd(getString(R.string.rewardad), new AdRequest.Builder().build());
    }

    private void loadRewardedAd2() {
        rewardedAd2.loadAd(getString(R.string.rewardad), new AdRequest.Builder().build());
    }

    private void loadRewardedAd3() {
        rewardedAd3.loadAd(getString(R.string.rewardad), new AdRequest.Builder().build());
    }

    /**
     * Maps each background thumbnail's view id to its drawable. An id that is not in the switch
     * leaves the background unchanged.
     */
    public void SetBackground(View v) {
        switch (v.getId()) {
            case R.id.backgrond1:

                backgroundImage.setImageResource(R.drawable.img_1);

                break;
            case R.id.backgrond2:
                backgroundImage.setImageResource(R.drawable.img_2);
                break;
            case R.id.backgrond3:
                backgroundImage.setImageResource(R.drawable.img_3);
                break;
            case R.id.backgrond4:
                backgroundImage.setImageResource(R.drawable.img_4);
                break;
            case R.id.backgrond5:
                backgroundImage.setImageResource(R.drawable.img_5);
                break;
            case R.id.backgrond6:
                backgroundImage.setImageResource(R.drawable.img_6);
                break;
            case R.id.backgrond7:
                backgroundImage.setImageResource(R.drawable.img_7);
                break;
            case R.id.backgrond8:
                backgroundImage.setImageResource(R.drawable.img_8);
                break;
            case R.id.backgrond9:
                backgroundImage.setImageResource(R.drawable.img_9);
                break;
            case R.id.backgrond10:
                backgroundImage.setImageResource(R.drawable.img_10);
                break;
            case R.id.backgrond11:
                backgroundImage.setImageResource(R.drawable.img_11);
                break;
            case R.id.backgrond12:
                backgroundImage.setImageResource(R.drawable.img_12);
                break;
            case R.id.backgrond13:
                backgroundImage.setImageResource(R.drawable.img_13);
                break;
            case R.id.backgrond14:
                backgroundImage.setImageResource(R.drawable.img_14);
                break;
            case R.id.backgrond15:
                backgroundImage.setImageResource(R.drawable.img_15);
                break;
            case R.id.backgrond16:
                backgroundImage.setImageResource(R.drawable.img_16);
                break;
        }
    }

    /**
     * Fits realImage, which must be non-null, inside maxWidth x maxHeight. The smaller ratio
     * wins, so smaller images are scaled up too. A 2000x1000 image in 1080x1920
     * gives rates 0.54 and 1.92, so the result is 1080x540.
     */
    public Bitmap scaleBitmap(Bitmap realImage, int maxWidth, int maxHeight) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        float newWidth = maxWidth;
        float newHeight = maxHeight;

        // keep the aspect ratio while fitting inside the target size
        if (height != maxHeight || width != maxWidth) {
            float widthRate = maxWidth / (float) width;
            float heightRate = maxHeight / (float) height;
            float rate = Math.min(widthRate, heightRate);
            newWidth = width * rate;
            newHeight = height * rate;
        }
        // The int casts truncate fractions, so 1080.7 becomes 1080.
        return Bitmap.createScaledBitmap(realImage, (int) newWidth, (int) newHeight, true);
    }

    /**
     * Must run once before the top image is touched, because onTouch feeds the four detectors
     * created at the end of this method. It centers the image at (width/2, height/2). With a
     * 1080x540 bitmap on a 1080x1920 screen and scale 0.8, the pivot is (432, 216), so the image
     * is translated by (108, 744).
     */
    public void initTopImage(int width, int height) {
        posX = width / 2.0f;
        posY = height / 2.0f;
        final ImageView imageView = findViewById(R.id.top_image);
        // set to activity class touch and drag image
        imageView.setOnTouchListener(this);

        // setup field variables
        imageHeight = topBitmap.getHeight();
        imageWidth = topBitmap.getWidth();

        // center the image on the screen
        float pivotPointX = (imageWidth * scaleFactor) / 2;
        float pivotPointY = (imageHeight * scaleFactor) / 2;

        // The matrix is only posted to here. The first onTouch rebuild uses the same fields, so if
        // no gesture has changed them it produces the same placement.
        matrix.postScale(scaleFactor, scaleFactor);
        // Runs only when scaleFactor starts at or below minScale. The second postScale multiplies
        // onto the first rather than replacing it.
        if (scaleFactor <= minScale) { // if scale less than minimum then reset minimum
            scaleFactor = 0.2f;
            matrix.postScale(scaleFactor, scaleFactor);

        }
        // move image to center first at initial scale
        matrix.postTranslate(posX - pivotPointX, posY - pivotPointY);

        // show image in initial position
        imageView.setImageMatrix(matrix);
        // The listeners write to fields of this activity. Because the detectors are created here
        // and not in onCreate, touch handling depends on this call.
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotationGestureDetector(getApplicationContext(), new RotateListenerImpl());
        moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListenerImpl());
        opacityDetector = new OpacityGestureDetector(getApplicationContext(), new OpacityListenerImpl());
    }

    /**
     * Does nothing for a null or recycled bitmap. Otherwise it writes a PNG named
     * "3d_movie_effects_N.png", with N the current time in milliseconds, and stores its file URI
     * in imageUri. When the file cannot be written, imageUri keeps its previous value.
     */
    public void saveBitmap(Bitmap bitmap) {
        File dir = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Final saves go to the "3D Movie Effects" folder and working copies to "Temp", both on
        // external storage.
        if (saveToAppFolder) {
            dir = new File(Environment.getExternalStorageDirectory() + "/3D Movie Effects");

        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/Temp");
        }

        // The result of mkdirs is not checked. A folder that cannot be made surfaces as the
        // FileOutputStream error below, which returns early.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream outputStream = null;
        String imageName = "3d_movie_effects";
        // The time keeps each name new, so no earlier picture is replaced.
        long time = System.currentTimeMillis();
        File dest = new File(dir, String.format("%s_%d.png", imageName, time));

        // With a millisecond timestamp the name is rarely taken. If it is, the old file is deleted
        // and an empty one created before writing.
        if (dest != null && dest.exists()) {
            boolean delete = dest.delete();
            if (delete) {
                try {
                    dest.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning early here is how imageUri keeps its old value when the file cannot be opened.
        try {
            outputStream = new FileOutputStream(dest);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Writes the whole PNG. The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // Registers the file with the media store under its absolute path so gallery apps can
            // list it.
            ContentValues image = new ContentValues(3);
            image.put(MediaStore.Images.Media.TITLE, imageName);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            image.put(MediaStore.Images.Media.DATA, dest.getAbsolutePath());
            // imageUri is set before the media store insert, so a failed insert still leaves the
            // new URI in place; that exception is swallowed.
            imageUri = Uri.fromFile(dest.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        } catch (Exception ignored) {

        }

    }

    /**
     * Reached for locked stickers when the balance is zero or less. Numbers under 36 skip the
     * dialog and add the sticker at once; otherwise a dialog offers an ad. The reward arrives
     * later in onRewarded, which adds points but does not place the sticker.
     */
    public void showVideoAdDialog(final View view, final int myVal) {
        if (myVal < 36) {
            System.out.println("**  " + myVal);
            addSticker(view, myVal);
        } else {

            final Dialog dialog = new Dialog(context, R.style.Theme_IAPTheme);
            dialog.setContentView(R.layout.brineno_videoad_allow_dialogbox);

            Button cancel = dialog.findViewById(R.id.dialogButton_no);

            Button Ok = dialog
                    .findViewById(R.id.dialogButtonyes);
            Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    dialog.cancel();
                    Boolean connection = isOnline();
                    if (Boolean.TRUE.equals(connection)) {

                        // showRewardedAd tries the ads in the order 1, 2, 3. When none is loaded,
                        // it shows a toast and starts loading all three.
                        showRewardedAd();
                        // In this branch myVal is at least 36, so this test holds. Ad 1 is tried
                        // first, then 2, then 3. If none is loaded, ad 1 is loaded and pendingAd
                        // is set to 1 so that onRewardedVideoAdLoaded shows it when the load
                        // completes.
                        if (myVal > 35) {
                            if (rewardedAd1.isLoaded()) {
                                rewardedAd1.show();
                            } else if (rewardedAd2.isLoaded()) {
                                rewardedAd2.show();
                            } else if (rewardedAd3.isLoaded()) {
                                rewardedAd3.show();
                            } else {
                                loadRewardedAd1();
                                pendingAd = 1;
                            }
                        } else if (myVal > 45) {
                            if (rewardedAd2.isLoaded()) {
                                rewardedAd2.show();
                            } else if (rewardedAd1.isLoaded()) {
                                rewardedAd1.show();
                            } else if (rewardedAd3.isLoaded()) {
                                rewardedAd3.show();
                            } else {
                                loadRewardedAd2();
                                pendingAd = 2;
                            }
                        } else if (myVal > 55) {
                            if (rewardedAd3.isLoaded()) {
                                rewardedAd3.show();
                            } else if (rewardedAd2.isLoaded()) {
                                rewardedAd2.show();
                            } else if (rewardedAd1.isLoaded()) {
                                rewardedAd1.show();
                            } else {
                                loadRewardedAd3();
                                pendingAd = 3;
                            }
                        }

                    }else {
                        Toast.makeText(BrineNo_MovieEffectFrames.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

    }

    /**
     * Shown when the balance is positive. Confirming clears the lock image on the tapped
     * thumbnail, deducts 10 points, places the sticker and stores the unlock, so the next tap on
     * that number goes straight to addSticker.
     */
    public void showUnlockDialog(final View view, final int myVal) {

        final Dialog dialog = new Dialog(context, R.style.Theme_IAPTheme);
        dialog.setContentView(R.layout.brineno_unlock_dialogbox);

        Button cancel = dialog.findViewById(R.id.dialogButton_no);

        Button unlock = dialog.findViewById(R.id.dialogButtonyes);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSticker is the thumbnail that its click handler set just before this
                // dialog opened.
                selectedSticker.setImageResource(0);
                deductPoints();
                addSticker(view, myVal);
                unlockSticker(myVal);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Chooses between placing, unlocking and earning. A stored unlock places the sticker;
     * otherwise a balance of zero or less leads to the ad dialog and any positive balance to the
     * unlock dialog. A failure while reading the unlock state counts as locked.
     */
    public void onLockedStickerClick(final View view, final int myVal) {

        Boolean unlocked = false;
        try {
            unlocked = isStickerUnlocked(myVal);
        } catch (Exception ignored) {
        }

        if (unlocked) {
            addSticker(view, myVal);
        } else {
            int points = getPoints();

            if (points <= 0) {

                showVideoAdDialog(view, myVal);
            } else {
                showUnlockDialog(view, myVal);
            }
        }
    }

    /**
     * Looks up "button_N" in the "Button_Points" preferences. Boolean.parseBoolean(null) is false,
     * so a sticker that was never unlocked reads as locked.
     */
    public boolean isStickerUnlocked(int myID) {

        SharedPreferences prefs = getSharedPreferences("Button_Points", MODE_PRIVATE);
        String name = "button_" + myID;
        return prefs.getBoolean(name, Boolean.parseBoolean(null));
    }

    /**
     * Refuses to add a sticker when free heap is low. Otherwise it builds a StickerView from the
     * drawable named by the button's tag and places it over the root layout.
     */
    public void addSticker(View v, int myVal) {

        freeMemory();
        // Both values are divided by 1000024 and truncated, and the limit is two tenths of the
        // maximum using integer division. A maximum quotient of 256 gives 25 * 2 = 50, so fewer
        // than 50 available units shows the alert and adds nothing.
        Runtime instance = Runtime.getRuntime();
        int maxMemory = (int) (instance.maxMemory() / 1000024);
        int allAvailable = (int) ((instance.maxMemory() - (instance.totalMemory() - instance.freeMemory())) / 1000024);
        int LoMemory = (maxMemory / 10) * 2;
        if (allAvailable < LoMemory) {
            clearCache(this);
            Runtime.getRuntime().runFinalization();
            Runtime.getRuntime().gc();
            AlertDialog.Builder builder = new AlertDialog.Builder(BrineNo_MovieEffectFrames.this);
            builder.setTitle("Alert Message");
            builder.setMessage("Low on memory. Please delete few stickers to add new stickers");
            builder.setPositiveButton("OK", null);
            builder.show();
            return;

        }

        // The tag is "sticker_N" from showStickers; getIdentifier returns 0 when no drawable has
        // that name.
        final int resID = context
                .getResources()
                .getIdentifier(
                        (String) v.getTag(), "drawable",
                        context.getPackageName());

        final StickerView sticker = new StickerView(getApplicationContext());
        sticker.setImageResource(resID);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        // Each sticker's callbacks close over that sticker, so delete removes exactly that one
        // from both the list and the layout.
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickers.remove(sticker);
                rootLayout.removeView(sticker);
            }

            // currentSticker is already non-null here, because setCurrentSticker runs when the
            // sticker is added.
            @Override
            public void onEdit(StickerView view) {
                currentSticker.setInEdit(false);
                currentSticker = view;
                currentSticker.setInEdit(true);
                currentSticker.bringToFront();
            }

            // Keeps the list in drawing order, with the sticker brought forward at the end. For
            // the list [a, b, c] and view a, index 0 is removed and appended, giving [b, c, a].
            @Override
            public void onTop(StickerView view) {
                // check if selected stick is not in last
                int i = stickers.indexOf(view);

                if (i != stickers.size() - 1) {
                    stickers.add(stickers.remove(i)); // move selected under edit to end
                }
            }

        });
        // Added with FILL_PARENT in both directions, so each sticker view covers the whole root
        // layout.
        rootLayout.addView(sticker, params2);
        stickers.add(sticker);
        setCurrentSticker(sticker);
        stickerAdded = true;


        // The cache is cleared and a collection requested after every successful add, as well as
        // on the low-memory path.
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
    }

    /**
     * Stores true under "button_N", the key isStickerUnlocked reads, so the lock image is not set
     * the next time showStickers builds the strip.
     */
    public void unlockSticker(int myVal) {
        String key = "button_" + myVal;
        SharedPreferences mSharedPreferences = getSharedPreferences("Button_Points",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
        editor.commit();
    }

    /**
     * Back presses come here. Only the confirm button finishes the activity; cancel just closes
     * the dialog.
     */
    public void showExitDialog() {
        final Dialog exit = new Dialog(context, R.style.Theme_IAPTheme);
        exit.setContentView(R.layout.brineno_dialogbox_back);
        Button cancel = exit.findViewById(R.id.dialogButton_no);

        Button close = exit
                .findViewById(R.id.dialogButtonyes);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit.cancel();
            }
        });

        exit.show();
    }

    /**
     * Reads the balance written by savePoints; returns 0 when nothing is stored yet.
     */
    public int getPoints() {
        SharedPreferences mSharedPreferences = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("idName", 0);
    }

    /**
     * Returns null until the first savePoints call stores the flag.
     */
    public String getFirstTimeFlag() {
        SharedPreferences mSharedPreferences = getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("isFirstTime", null);
    }

    /**
     * Shows the first loaded ad in the order 1, 2, 3. When none is ready, it shows a toast and
     * starts all three loads; an ad is shown on arrival only if pendingAd is set.
     */
    public void showRewardedAd() {
        Boolean connection = isOnline();
        if (Boolean.TRUE.equals(connection)) {
            if (rewardedAd1.isLoaded()) {
                rewardedAd1.show();
            } else if (rewardedAd2.isLoaded()) {
                rewardedAd2.show();
            } else if (rewardedAd3.isLoaded()) {
                rewardedAd3.show();
            } else {
                Toast.makeText(BrineNo_MovieEffectFrames.this, "Ad is loading, Please try after sometime.", Toast.LENGTH_LONG).show();
                loadRewardedAd1();
                loadRewardedAd2();
                loadRewardedAd3();
            }
        } else {
            Toast.makeText(BrineNo_MovieEffectFrames.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Subtracts a fixed 10 from the stored balance, saves it, then reads it back for the label, so
     * 50 points become 40. No lower bound is applied: 5 points become -5, which
     * onLockedStickerClick treats as an empty balance.
     */
    public void deductPoints() {
        int points = getPoints();
        int removePoints = 10;
        int result = points - removePoints;
        savePoints(result);
        int totalPoints = getPoints();
        pointsText.setText("Gain Points: " + totalPoints);

    }

    /**
     * Builds a new row of 66 square thumbnails, each 45 dp (135 px at density 3), and adds it to
     * the scroll view. A HorizontalScrollView holds only one child, so the strip must be empty
     * before each call. The sticker button calls this only when the strip is hidden, and hiding
     * the strip clears it.
     */
    public void showStickers() {
        // generate sticker imagebutton based on count
        stickerCount = 66;
        int buttonsCount = stickerCount;
        stickerScroll.setVisibility(HorizontalScrollView.VISIBLE);
        final float scale = this.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (45 * scale);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);    //Horizontal emoticons
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
        ll.setBackgroundColor(Color.TRANSPARENT);
        ll.setLayoutParams(lp);
        stickerScroll.addView(ll);
        String buttonTitle = "sticker";
        stickerPrefix = buttonTitle;
        for (int i = 1; i <= buttonsCount; i++) {
            int drawableID = context.getResources().getIdentifier(buttonTitle + i, "drawable", context.getPackageName());
            stickerButton = new ImageButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpAsPixels, dpAsPixels);
            stickerButton.setLayoutParams(params);
            stickerButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

            stickerButton.setBackgroundColor(Color.parseColor("#00ffffff"));
            // The tag names the full-size drawable "sticker_N" that addSticker loads, while the
            // thumbnail background uses "stickerN" without the underscore.
            stickerButton.setTag(buttonTitle + "_" + i);
            stickerButton.setBackgroundResource(drawableID);
            final int stickerIndex = i;
            // Numbers 36 to 66 show the lock image until unlocked. A failure while reading the
            // preference leaves the button without the lock image, but its clicks still go through
            // onLockedStickerClick.
            if (stickerIndex > 35) {
                try {
                    if (!isStickerUnlocked(stickerIndex)) {

                        stickerButton.setImageResource(R.drawable.lock);
                    }
                } catch (Exception ignored) {
                }

            }
            stickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSticker = (ImageButton) v;

                    // The same 35/36 boundary decides the click: free stickers are added directly,
                    // and higher numbers go through the unlock checks.
                    if (stickerIndex < 36) {
                        addSticker(v, stickerIndex);
                        System.out.println("** <36 " + stickerIndex);
                    } else {

                        onLockedStickerClick(v, stickerIndex);


                    }

                }

            });


            ll.addView(stickerButton);
        }
    }

    /**
     * Handles two results: the eraser (request eraseRequestCode with result code 3) and the
     * gallery pick (request 20).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == eraseRequestCode) {
            if (resultCode == 3) {
                // The eraser returns a URI string under "erase_image". The decoded image is fitted
                // to the screen and becomes both the shown bitmap and the new flip source.
                imageUri = Uri.parse(intent.getStringExtra("erase_image"));
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                topBitmap = BitmapFactory.decodeStream(inputStream);
                // close is wrapped so that a stream which could not be opened, and so is null,
                // does not throw out of this method.
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
                topBitmap = scaleBitmap(topBitmap, screenWidth, screenHeight);
                topImage.setImageBitmap(topBitmap);
                sourceBitmap = topBitmap;
            }

        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK && null != intent.getData()) {
                Uri targetUri = intent.getData();

                try {
                    // The file path is needed only by rotateByExif. If the query fails, imagePath
                    // keeps its previous value.
                    Cursor mCursor = managedQuery(intent.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int index = mCursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    mCursor.moveToLast();
                    imagePath = mCursor.getString(index);
                } catch (Exception ignored) {

                }

                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(targetUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap ImageBitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
                // An image that cannot be decoded is reported and ignored, leaving the current
                // background in place.
                if (ImageBitmap == null) {
                    Toast.makeText(this, "Image is empty select another one", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any exception from the EXIF step keeps the unrotated bitmap.
                try {
                    ImageBitmap = rotateByExif(ImageBitmap);
                } catch (Exception ignored) {
                }

                // Only landscape images become the background: 1920x1080 is accepted, while
                // 1080x1920 and a square 1080x1080 are rejected with a toast.
                if (ImageBitmap.getWidth() > ImageBitmap.getHeight()) {
                    backgroundImage.setImageBitmap(ImageBitmap);
                } else {
                    Toast.makeText(this, "Width must be greater than height", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Order matters here. The top bitmap must be decoded and scaled before initTopImage reads its
     * size, and saveToAppFolder is cleared before saveBitmap so the first copy goes to Temp and
     * gives the eraser a URI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_movie_effect_frames);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backgroundImage = findViewById(R.id.background_img);
        topImage = findViewById(R.id.top_image);
        backgroundsScroll = findViewById(R.id.backgrounds);
        stickerScroll = findViewById(R.id.sticker_scroll);
        stickerScroll.setVisibility(HorizontalScrollView.INVISIBLE);
        pointsText = findViewById(R.id.points);
        mainText = findViewById(R.id.main_text);
        subText = findViewById(R.id.sub_text);
        totalPointsText = findViewById(R.id.total_points);

        rootLayout = findViewById(R.id.rootRelative);
        coinsLayout = findViewById(R.id.coins_layout);
        coinsLayout.setVisibility(RelativeLayout.INVISIBLE);

        backgroundButton = findViewById(R.id.backgrond_button);
        stickerMenuButton = findViewById(R.id.sticker);
        flipButton = findViewById(R.id.flip);
        eraserButton = findViewById(R.id.eraser);


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = screenHeight;
        topImage.getLayoutParams().width = screenWidth;
        topImage.getLayoutParams().height = screenHeight;
        Intent i = getIntent();
        // The launching activity must pass the image URI string under "image_Uri", and scaleBitmap
        // below requires that the image decodes.
        Uri targetUri = Uri.parse(i.getStringExtra("image_Uri"));

        saveToAppFolder = false;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(targetUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        topBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            inputStream.close();
        } catch (Exception ignored) {
        }
        topBitmap = scaleBitmap(topBitmap, screenWidth, screenHeight);
        sourceBitmap = topBitmap;
        initTopImage(screenWidth, screenHeight);
        bitmapWidth = topBitmap.getWidth();
        bitmapHeight = topBitmap.getHeight();
        backgroundImage.setImageResource(R.drawable.img_1);
        topImage.setImageBitmap(topBitmap);


        // The URI of this copy is what the eraser opens. If writing fails, imageUri stays null and
        // the eraser button reports it.
        saveBitmap(topBitmap);

        // The darker tint marks the open strip; the backgrounds strip starts open.
        backgroundButton.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.MULTIPLY);
        backgroundsScroll.setVisibility(View.VISIBLE);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (topImage.getDrawable() == null) {
                    return;
                }
                if (((BitmapDrawable) topImage.getDrawable()).getBitmap() == null) {

                    return;
                }

                // Each flip creates a new mirrored bitmap from sourceBitmap, and unflipping shows
                // sourceBitmap itself again, so repeated toggles never mirror an already mirrored
                // copy.
                if (unflipped) {
                    unflipped = false;
                    topImage.setImageBitmap(flip(sourceBitmap, 2));
                    flipButton.setImageResource(R.drawable.flip_1);


                } else {
                    unflipped = true;
                    topImage.setImageBitmap(sourceBitmap);
                    flipButton.setImageResource(R.drawable.flip);
                }
            }
        });

        // Opening or closing the backgrounds strip also takes down the sticker strip and resets
        // the sticker button's tint.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickers();
                stickerMenuButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                stickerScroll.setVisibility(HorizontalScrollView.INVISIBLE);

                // Showing one strip always hides the other.
                if (backgroundsScroll.getVisibility() == View.INVISIBLE) {
                    backgroundsScroll.setVisibility(View.VISIBLE);
                    backgroundButton.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.MULTIPLY);
                } else {
                    backgroundsScroll.setVisibility(View.INVISIBLE);
                    backgroundButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                }
            }
        });


        // Shows a progress dialog and, one second later on the main thread, opens
        // BrineNo_EraseImage with the working copy's URI. The edited image comes back through
        // onActivityResult.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open erase class with bitmap image and fetch the bitmap, reassign it
                eraserButton.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.MULTIPLY);
                progressDialog = ProgressDialog.show(BrineNo_MovieEffectFrames.this, "Please Wait",
                        "Image is saving");
                saveToAppFolder = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imageUri == null) {
                            // The starting copy could not be written, so there is nothing to erase.
                            progressDialog.dismiss();
                            eraserButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent i = new Intent(getApplicationContext(), BrineNo_EraseImage.class);
                        // imageUri is only non-null after a saveBitmap call wrote its file.
                        i.putExtra("image_Uri", imageUri.toString());
                        startActivityForResult(i, eraseRequestCode);
                        progressDialog.dismiss();
                        eraserButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    }
                }, 1000);

            }
        });


        // Opening the sticker strip builds it with showStickers, and closing it clears it, so the
        // scroll view never receives a second row.
        stickerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                backgroundsScroll.setVisibility(View.INVISIBLE);
                if (stickerScroll.getVisibility() == View.INVISIBLE) {

                    stickerScroll.setVisibility(View.VISIBLE);
                    stickerMenuButton.setColorFilter(Color.parseColor("#212121"), PorterDuff.Mode.MULTIPLY);
                    showStickers();

                } else {

                    stickerScroll.setVisibility(View.INVISIBLE);
                    stickerMenuButton.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    clearStickers();
                }


            }
        });

        // Saves the whole composition. The current sticker leaves edit mode, the root layout is
        // captured one second later and written to the app folder, its URI is passed to
        // BrineNo_SaveNShareActivity, and then this screen finishes.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = ProgressDialog.show(BrineNo_MovieEffectFrames.this,
                        "Please Wait", "Image is saving");

                if (stickerAdded) {
                    currentSticker.setInEdit(false);
                }

                saveToAppFolder = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // saveBitmap sets imageUri only when it wrote a new file.
                        Uri previous = imageUri;
                        saveBitmap(captureLayout());
                        // Uri objects are compared by reference here. A successful write always
                        // creates a new Uri, so finding the same object means nothing was written.
                        if (imageUri == previous) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(), BrineNo_SaveNShareActivity.class);
                        intent.putExtra("imageToShare-uri", imageUri.toString());
                        startActivity(intent);
                        progressDialog.dismiss();
                        finish();
                    }

                }, 1000);
            }
        });
        // The font asset must exist, or createFromAsset throws and onCreate fails.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Cond.otf");
        mainText.setTypeface(custom_font);
        subText.setTypeface(custom_font);
        totalPointsText.setTypeface(custom_font);
        // Both the result view and the close view hide the points panel that onRewarded shows.
        findViewById(R.id.result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinsLayout.setVisibility(RelativeLayout.INVISIBLE);
            }
        });
        findViewById(R.id.close_coins_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinsLayout.setVisibility(RelativeLayout.INVISIBLE);
            }
        });

        // All three instances share this activity as their listener, so the callbacks below cannot
        // tell which ad fired and rely on pendingAd instead.
        rewardedAd1 = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd1.setRewardedVideoAdListener(this);


        rewardedAd2 = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd2.setRewardedVideoAdListener(this);


        rewardedAd3 = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd3.setRewardedVideoAdListener(this);


        // Loading starts at once, so an ad may already be ready by the time a locked sticker is
        // tapped.
        loadRewardedAd1();
        loadRewardedAd2();
        loadRewardedAd3();
        // Created before any sticker can be added; addSticker and the sticker callbacks use this
        // list.
        stickers = new ArrayList<View>();

        // A stored flag means the starting balance was granted before. Otherwise 50 points are
        // saved, and that same call stores the flag.
        if (firstTimeKey.equals(getFirstTimeFlag())) {
            pointsText.setText("Gain Points: " + getPoints());

        } else {
            savePoints(50);
            pointsText.setText("Gain Points: " + getPoints());
        }

    }

    @Override
    protected void onDestroy() {
        // Releases ad instance 1, recycles the top bitmap and empties the cache directory before
        // the superclass runs.
        rewardedAd1.destroy(this);

        Runtime.getRuntime().gc();

        // sourceBitmap can refer to this same object, so neither should be drawn after this point.
        if (topBitmap != null) {
            topBitmap.recycle();
            topBitmap = null;
        }
        clearCache(BrineNo_MovieEffectFrames.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();


        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Forwards pause and resume to ad instance 1 around the superclass calls.
        rewardedAd1.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedAd1.resume(this);
        super.onResume();
    }

    /**
     * Each completed ad adds 20 points, so a balance of 0 becomes 20, which is then enough for
     * onLockedStickerClick to offer the unlock dialog. The panel with the new total is also shown.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        savePoints(getPoints() + 20);
        int totalPoints1 = getPoints();
        pointsText.setText("Gain Points: " + totalPoints1);
        totalPointsText.setText("" + totalPoints1);
        coinsLayout.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Fires for a failed load of any of the three instances, because they share this listener.
        Toast.makeText(BrineNo_MovieEffectFrames.this, "Ad failed To Load, Please try again later", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(BrineNo_MovieEffectFrames.this, "On Rewarded Video Ad Left Application", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the ad named by pendingAd whenever any load completes. Only the ad dialog sets
     * pendingAd, and the value 0 shows nothing.
     */
    public void onRewardedVideoAdLoaded() {
        Toast.makeText(BrineNo_MovieEffectFrames.this, "On Rewarded Video Ad is Loaded", Toast.LENGTH_SHORT).show();
        if (pendingAd == 1) {
            rewardedAd1.show();
        } else if (pendingAd == 2) {
            rewardedAd2.show();
        } else if (pendingAd == 3) {
            rewardedAd3.show();
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Each event goes to all four detectors first. Their listeners update scaleFactor,
     * imageRotation, posX, posY and imageAlpha, and the matrix is then rebuilt from those values.
     */
    public boolean onTouch(View view, MotionEvent event) {

        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        opacityDetector.onTouchEvent(event);
        // Touching the top image takes the current sticker out of edit mode.
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }

        ImageView imageView = (ImageView) view;
        // The pivot is the center of the scaled image: a 1080x540 bitmap at scale 1.0 gives (540,
        // 270). With posX 540 and posY 960, the translation is (0, 690), which puts that center at
        // (540, 960).
        float pivotPointX = (imageWidth * scaleFactor) / 2;
        float pivotPointY = (imageHeight * scaleFactor) / 2;

        // reset then apply transformations
        matrix.reset();

        // scale to new scale
        matrix.postScale(scaleFactor, scaleFactor);

        // rotate to new rotation - point of pivotPoint is not changed by rotation
        matrix.postRotate(imageRotation, pivotPointX, pivotPointY);

        // move to (x, y)
        matrix.postTranslate(posX - pivotPointX, posY - pivotPointY);

        imageView.setImageMatrix(matrix);
        imageView.setAlpha(imageAlpha);

        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true;

    }

    /**
     * Opens a picker for images. The pick comes back to onActivityResult under request code 20 and
     * can become the background.
     */
    public void openGallery(View v) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(photoPickerIntent, 20);
    }

    /**
     * Only requests finalization and collection; the runtime treats these calls as hints.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();


    }

    /**
     * Draws everything inside the root layout, stickers included, into a new ARGB_8888 bitmap. The
     * drawing-cache copy only supplies the size; the returned pixels come from mainLayout.draw, so
     * this must run on the main thread after layout.
     */
    public Bitmap captureLayout() {
        RelativeLayout mainLayout = findViewById(R.id.rootRelative);
        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        mainLayout.draw(c);

        return b;
    }

    /**
     * Asks the system for the active network, which does not block. It is called from click
     * handlers on the main thread.
     */
    public Boolean isOnline() {
        try {
            NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null (not false) is returned when the check cannot run. Callers use Boolean.TRUE.equals
        // so that null counts as offline.
        return null;
    }
    /**
     * Removes the thumbnail row that showStickers added, not the placed stickers, and hides the
     * strip. Calling it when the strip is already empty is harmless.
     */
    public void clearStickers() {
        LinearLayout ll = (LinearLayout) stickerScroll.getChildAt(0);
        if (ll != null && ll.getChildCount() > 0) {
            ll.removeAllViews();
        }
        if (stickerScroll.getChildCount() > 0) {
            stickerScroll.removeAllViews();
        }
        stickerScroll.setVisibility(HorizontalScrollView.INVISIBLE);
    }




    /**
     * Multiplies the running scale by each step's factor and clamps the result: 0.8 times 1.5
     * gives 1.2, while 8 times 2 is held at 10.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));
            return true;
        }
    }

    /**
     * apply rotation to iv using rotate listener
     */
    private class RotateListenerImpl
            extends RotationGestureDetector.RotationListener {

        @Override
        public boolean onRotate(RotationGestureDetector detector) {
            // The delta is subtracted from the accumulated angle, which onTouch applies about the
            // scaled image's center.
            imageRotation -= detector.getRotationDegreesDelta();

            return true;
        }

    }

    /**
     * apply move to iv using move listener
     */
    private class MoveListenerImpl
            extends MoveGestureDetector.MoveListener {

        /**
         * Adds the focus movement to the center position and keeps it within 0..screenWidth and
         * 0..screenHeight. The center stays on screen while the image itself may extend past the
         * edges. A center at (1070, 10) moved by (30, -20) ends at (1080, 0).
         */
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            posX += d.x;
            posY += d.y;
            float minX = 0;
            float minY = 0;
            if (posX <= minX) { // so not to cross just x bounds>minX
                posX = minX;
            }
            if (posY <= minY) { // so not to cross just y bounds>minY
                posY = minY;

            }
            if (posX > screenWidth) {
                posX = screenWidth;

            }
            if (posY > screenHeight) {

                posY = screenHeight;

            }

            return true;
        }

    }

    /**
     * Adds the detector's delta and clamps the result to 0..255, the range that
     * ImageView.setAlpha(int) takes in onTouch, so 250 plus 20 stays 255.
     */
    private class OpacityListenerImpl
            extends OpacityGestureDetector.OpacityListener {

        @Override
        public boolean onOpacityChange(OpacityGestureDetector detector) {
            imageAlpha += detector.getOpacityDelta();

            if (imageAlpha > 255) {
                imageAlpha = 255;
            } else if (imageAlpha < 0) {
                imageAlpha = 0;
            }
            return true;
        }


    }

}
