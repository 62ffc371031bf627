/*
 * Hosts the screen where a photo is erased, drawn on or auto-erased and then saved. onCreate loads
 * the source bitmap from a file path or a content URI, wraps it in an EraseCanvas inside the paint
 * layout, and wires the tool buttons, three seek bars and ad views. Tool buttons set the public
 * static mode flags and pass undo, redo and settings to the canvas, while the seek bars send it
 * brush size, offset distance and threshold. saveImage takes the canvas bitmap, writes it as a PNG
 * through saveBitmap and returns its URI to the caller with result code 3. Interstitial ads are
 * shared through a static field on BrineNo_3DMovieApp and announced by a local broadcast that this
 * activity listens for.
 */
package com.brineno.photoeditor.movie3deffects;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class BrineNo_EraseImage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Being static, the three mode flags live for the whole process, not per activity instance.
     * Both eraseMode and drawMode start true; every tool handler sets all three together.
     */
    public static boolean eraseMode = true;
    public static boolean drawMode = true;
    public static boolean autoEraseMode;
    /**
     * Set from the display width in onCreate and readable by other classes in the package.
     */
    static int screenWidth;
    private EraseCanvas eraseCanvas;
    ImageButton brushButton;
    private ImageButton zoomButton;
    private ImageButton drawButton;
    private ImageButton backButton;
    private ImageButton autoEraseButton;
    private ImageButton undoButton;
    private ImageButton redoButton;
    /**
     * Size of the decoded source bitmap, recorded in onCreate whichever source it came from.
     */
    private int bitmapWidth, bitmapHeight;
    RelativeLayout seekbarLayout;
    RelativeLayout thresholdLayout;
    AdView bannerAdView;
    boolean bannerAdLoaded;
    SeekBar brushSeekBar, distanceSeekBar, thresholdSeekBar;
    ImageButton closeAdButton, adButton;
    RelativeLayout nativeAdLayout;
    /**
     * Last values sent to the canvas from the seek bars; each stays 0 until its bar reports a
     * change.
     */
    int brushSize, offsetDistance, thresholdSize;
    /**
     * Set by saveBitmap once a PNG is written; saveImage treats null as a failed save.
     */
    Uri savedImageUri;
    /**
     * Deletes the app cache directory and everything under it, swallowing any exception so
     * teardown goes on.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Depth-first delete: children go first because a directory can only be removed once empty.
     * The first child that fails stops the walk and returns false, leaving the remaining entries
     * in place. A null or non-existent path returns false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (String child : dir.list()) {
                boolean success = deleteRecursive(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * @return true if there is Network Connection
     */
    private boolean isNetworkAvailable() {
        // True when at least one network whose type name is WIFI or MOBILE (matched ignoring case)
        // reports connected; other types are ignored.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifiAvailable = false, mobileAvailable = false;
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (networkInfo.isConnected())
                    wifiAvailable = true;
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (networkInfo.isConnected())
                    mobileAvailable = true;
        }
        return wifiAvailable || mobileAvailable;
    }

    /**
     * The tool row currently highlighted; each tool handler restores the previous one to the
     * unselected color before highlighting its own.
     */
    LinearLayout selectedToolLayout;
    /**
     * Highlights the brush tool and toggles the brush seek-bar panel, always hiding the threshold
     * panel so only one panel shows at a time.
     */
    public void SLider_Show(View view){
        if(selectedToolLayout !=null)
            selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

        selectedToolLayout=findViewById(R.id.l_brush);
        selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));

        thresholdLayout.setVisibility(View.INVISIBLE);

        if(seekbarLayout.getVisibility()==View.VISIBLE){
            seekbarLayout.setVisibility(View.INVISIBLE);
        }else {
            seekbarLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Hides the brush panel and toggles the threshold panel. Any state other than INVISIBLE,
     * including GONE, becomes INVISIBLE.
     */
    public void ThresholdVisible(View view){
        seekbarLayout.setVisibility(View.INVISIBLE);
        if(thresholdLayout.getVisibility()==View.INVISIBLE)
            thresholdLayout.setVisibility(View.VISIBLE);
        else
            thresholdLayout.setVisibility(View.INVISIBLE);
    }
    Uri imageUri = null;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    int sourceType;
    String imageName;
    InterstitialAd interstitialAd;
    /**
     * Receives the "AdLoadedNotification_share" broadcast sent by loadInterstitialAd's onAdLoaded
     * and shows the ad, unless one is already on screen.
     */
    private BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean adLoaded = intent.getExtras().getBoolean("adLoaded");
            if (adLoaded && !interstitialShowing) {
                showInterstitialAd();
            }
        }
    };
    boolean interstitialShowing = false;

    /**
     * Writes the bitmap as a PNG under the external storage "Temp" folder and registers it with
     * the MediaStore. The name takes a random suffix from 0 to 999, so for example suffix 42 gives
     * "Temp_42.png", and a repeated suffix reuses the same file name. A null or recycled bitmap
     * does nothing, leaving savedImageUri as it was.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            File f = new File(Environment.getExternalStorageDirectory() + "/Temp");
            f.mkdirs();
            FileOutputStream fOut = null;
            int suffix = new Random().nextInt(1000);
            File file = new File(f, String.format("%s_%d.png", "Temp", suffix));
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
                ContentValues image = new ContentValues(3);
                image.put(MediaStore.Images.Media.TITLE, "Temp");
                image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                image.put("_data", file.getAbsolutePath());

                // The URI is set before the MediaStore insert, so it stays set even if the insert
                // throws.
                savedImageUri = Uri.fromFile(file.getAbsoluteFile());

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                return;
            } catch (Exception e) {
                // The file could not be written: nothing is registered and savedImageUri stays.
                e.printStackTrace();
                return;
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
        }
    }

    final Handler handler = new Handler();

    /**
     * Every 2 seconds the ad button gets a randomly picked color multiplied over it.
     */
    public void startButtonColorCycle() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Math.random() * 20 truncates to 0 through 19. For example 0.37 gives 7.4, which
                // becomes 7 and the seventh color. A 0 keeps the current filter.
                switch ((int) (Math.random() * 20)) {
                    case 1:
                        adButton.setColorFilter(Color.parseColor("#EF5350"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 2:
                        adButton.setColorFilter(Color.parseColor("#EC407A"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 3:
                        adButton.setColorFilter(Color.parseColor("#AB47BC"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 4:
                        adButton.setColorFilter(Color.parseColor("#7E57C2"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 5:
                        adButton.setColorFilter(Color.parseColor("#5C6BC0"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 6:
                        adButton.setColorFilter(Color.parseColor("#42A5F5"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 7:
                        adButton.setColorFilter(Color.parseColor("#29B6F6"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 8:
                        adButton.setColorFilter(Color.parseColor("#26C6DA"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 9:
                        adButton.setColorFilter(Color.parseColor("#26A69A"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 10:
                        adButton.setColorFilter(Color.parseColor("#66BB6A"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 11:
                        adButton.setColorFilter(Color.parseColor("#9CCC65"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 12:
                        adButton.setColorFilter(Color.parseColor("#D4E157"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 13:
                        adButton.setColorFilter(Color.parseColor("#FFEE58"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 14:
                        adButton.setColorFilter(Color.parseColor("#FFCA28"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 15:
                        adButton.setColorFilter(Color.parseColor("#FFA726"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 16:
                        adButton.setColorFilter(Color.parseColor("#FF7043"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 17:
                        adButton.setColorFilter(Color.parseColor("#8D6E63"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 18:
                        adButton.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 19:
                        adButton.setColorFilter(Color.parseColor("#78909C"), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 20:
                        adButton.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
                        break;
                    default:
                        break;
                }
                adButton.invalidate();
                // The runnable reschedules itself every 2 seconds until onDestroy removes it.
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Creates a new interstitial ad and starts loading it, publishing it at once in the shared
     * static field so showInterstitialAd finds it even before it finishes loading.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starts loading the next ad once one is closed, so a later show has one ready.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // On load, the ad is stored again and a local broadcast tells adLoadedReceiver it
                // can be shown.
                BrineNo_3DMovieApp.interstitialAd = interstitialAd;
                Intent intent = new Intent("AdLoadedNotification_share");
                intent.putExtra("adLoaded", true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        BrineNo_3DMovieApp.interstitialAd = interstitialAd;
    }

    /**
     * Shows the shared ad only if it has finished loading. When none exists, a load is started but
     * nothing is shown on this call; the ad appears later through the broadcast receiver.
     */
    public void showInterstitialAd() {
        InterstitialAd interstitialAd = BrineNo_3DMovieApp.interstitialAd;
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialShowing = true;
            // Unregistering the receiver stops later load broadcasts, such as the reload after the
            // ad closes, from showing another ad on this screen.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    adLoadedReceiver);
            interstitialAd.show();
        } else {
            interstitialShowing = false;
        }
    }
    @Override
    public void onClick(View v) {
        // The draw button switches to draw mode, highlights the l_zoom row and hides the brush
        // panel.
        if (drawButton.equals(v)) {
            drawMode = true;
            eraseMode = false;
            autoEraseMode = false;

            if(selectedToolLayout !=null)
                selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));
            selectedToolLayout=findViewById(R.id.l_zoom);
            selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));

            seekbarLayout.setVisibility(View.INVISIBLE);
            return;
        }
        // The zoom button switches to erase mode, highlights the l_erase row, enables erasing on
        // the canvas, and then resets and redraws the canvas.
        if (zoomButton.equals(v)) {
            if(selectedToolLayout !=null)
                selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

            selectedToolLayout=findViewById(R.id.l_erase);
            selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));

            drawMode = false;
            eraseMode = true;
            autoEraseMode = false;
            eraseCanvas.setEraseEnabled(eraseMode);

            thresholdLayout.setVisibility(View.INVISIBLE);
            eraseCanvas.reset();
            eraseCanvas.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brineno_activity_erase_image);
        // Runs before the receiver is registered. A load started here finishes later, by which
        // time the receiver below is listening for its broadcast.
        showInterstitialAd();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                adLoadedReceiver,
                new IntentFilter("AdLoadedNotification_share"));

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        brushButton = findViewById(R.id.brush);

        screenWidth=displayMetrics.widthPixels;
        brushSeekBar = findViewById(R.id.seek);
        distanceSeekBar = findViewById(R.id.seek_distance);
        thresholdSeekBar = findViewById(R.id.seek_thresold);

        thresholdLayout=findViewById(R.id.Threshold_layout);
        thresholdLayout.setVisibility(View.INVISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        drawButton = findViewById(R.id.draw);
        zoomButton = findViewById(R.id.zoom);
        undoButton = findViewById(R.id.undo);
        backButton = findViewById(R.id.back);
        redoButton = findViewById(R.id.redo);
        autoEraseButton = findViewById(R.id.auto_erase);
        seekbarLayout = findViewById(R.id.seekbar_layout);

        seekbarLayout.setVisibility(View.INVISIBLE);

        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    eraseCanvas.undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    eraseCanvas.redo();

            }
        });
        startButtonColorCycle();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        drawButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);


        if(selectedToolLayout !=null)
            selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

        // l_zoom is the initial highlight; the tool-type switch at the end of onCreate may move
        // it.
        selectedToolLayout=findViewById(R.id.l_zoom);
        selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));


        // "value" picks the source: 1 means the first entry of "array_list" is a file path to
        // decode.
        Bundle extras = getIntent().getExtras();
        sourceType = extras.getInt("value");
        imageName = extras.getString("name");

        if (sourceType == 1) {

            if (extras != null) {

                ArrayList<String> stringArrayList = extras.getStringArrayList("array_list");
                System.out.println(stringArrayList);

                if (stringArrayList.get(0) != null) {

                    sourceBitmap = BitmapFactory.decodeFile(stringArrayList.get(0));
                    if (sourceBitmap == null) {
                        Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    bitmapWidth=sourceBitmap.getWidth();
                    bitmapHeight=sourceBitmap.getHeight();
                }

            }

        }

        // A content URI in "image_Uri" is decoded after the file path, so when both are given the
        // URI's bitmap replaces the file's.
        String imgUriStr = getIntent().getStringExtra("image_Uri");
        if (imgUriStr != null) {
            imageUri = Uri.parse(imgUriStr);

            InputStream iStream = null;
            try {
                iStream = this.getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the stream could not be opened, iStream stays null here and so does the bitmap.
            sourceBitmap = BitmapFactory.decodeStream(iStream);
            // An undecodable image ends the activity at once, before any canvas or listener is
            // created.
            if (sourceBitmap == null) {
                Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                iStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmapWidth=sourceBitmap.getWidth();
            bitmapHeight=sourceBitmap.getHeight();
        }

        final RelativeLayout paintLayout = findViewById(R.id.paintlayout);

        adButton = findViewById(R.id.admobNativeButton);
        nativeAdLayout = findViewById(R.id.admobNativeAdsShow);
        nativeAdLayout.setVisibility(View.INVISIBLE);

        closeAdButton = findViewById(R.id.close);

        final LinearLayout adLayout = findViewById(R.id.adLayout);
        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannerAdView.setAdUnitId(getString(R.string.banner));
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        adLayout.addView(bannerAdView);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                bannerAdView.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerAdLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                bannerAdLoaded = true;
            }
        });

        // With no network a toast is shown and the panel still toggles. With a network but no
        // loaded banner, the banner is reloaded and nothing toggles. Otherwise the native ad panel
        // and its close button toggle together, and hiding them requests a fresh banner.
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(BrineNo_EraseImage.this, "Please connect to Internet", Toast.LENGTH_LONG).show();
                } else if (!bannerAdLoaded) {
                    closeAdButton.setVisibility(View.INVISIBLE);
                    bannerAdView.loadAd(adRequest);
                    return;
                }
                if (nativeAdLayout.getVisibility() == View.VISIBLE) {
                    nativeAdLayout.setVisibility(View.INVISIBLE);
                    closeAdButton.setVisibility(View.INVISIBLE);

                    bannerAdView.loadAd(adRequest);
                } else {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    closeAdButton.setVisibility(View.VISIBLE);

                }
            }
        });
        // Hides the native ad panel and requests a new banner; the close button's own visibility
        // is left unchanged.
        closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdLayout.setVisibility(View.INVISIBLE);
                bannerAdView.loadAd(adRequest);
            }
        });
        // Auto-erase clears the other two mode flags, resets and redraws the canvas before
        // enabling auto-erase, and swaps the brush panel for the threshold panel.
        autoEraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedToolLayout !=null)
                    selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

                selectedToolLayout=findViewById(R.id.l_auto_erase);
                selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));

                drawMode = false;
                eraseMode = false;
                autoEraseMode = true;
                eraseCanvas.reset();
                eraseCanvas.refresh();
                eraseCanvas.enableAutoErase();
                seekbarLayout.setVisibility(View.INVISIBLE);
                thresholdLayout.setVisibility(View.VISIBLE);
            }
        });
        DisplayMetrics drawMetrics = getResources().getDisplayMetrics();
        int drawWidth = drawMetrics.widthPixels;
        // The paint area is the full screen width and the screen height minus 120 dp. For example,
        // 1920 px high at density 3 gives 1920 - 360 = 1560 px.
        int drawHeight = drawMetrics.heightPixels - (int) (getResources().getDisplayMetrics().density * 120);
        final int ogImgWidth = this.sourceBitmap.getWidth();

        ViewTreeObserver vto = paintLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = paintLayout.getViewTreeObserver();
                // The listener removes itself, so the layout is resized to drawWidth x drawHeight
                // only once, on the first draw.
                obs.removeOnPreDrawListener(this);
                paintLayout.getLayoutParams().width = drawWidth;
                paintLayout.getLayoutParams().height = drawHeight;
                paintLayout.requestLayout();
                return true;
            }
        });
        // Added at child index 0 of the paint layout; saveImage relies on this index for its
        // fallback capture.
        eraseCanvas = new EraseCanvas(this, this.sourceBitmap);
        paintLayout.addView(eraseCanvas, 0);
        eraseCanvas.setBackgroundColor(Color.TRANSPARENT);
        brushSeekBar.setMax(100);
        // setProgress runs before the listener is attached, so the canvas is not sent this
        // starting value; brushSize stays 0 until the bar moves.
        brushSeekBar.setProgress(30);
        brushSeekBar.setVisibility(View.VISIBLE);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                brushSize = progress;
                eraseCanvas.setBrushSize(brushSize);
            }
        });
         distanceSeekBar.setMax(200);
         distanceSeekBar.setProgress(100);
         distanceSeekBar.setVisibility(View.VISIBLE);
         distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

           public void onStopTrackingTouch(SeekBar seekBar) {

           }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Progress 0 to 200 maps to a distance of 50 to 250; for example, the starting
                // progress 100 would mean 150 once the bar is moved.
                offsetDistance = progress + 50;
                eraseCanvas.setOffsetDistanceSize(offsetDistance);
            }
        });
        // Threshold runs from 0 to 50; as with the other bars, the starting 20 is set before the
        // listener, so the canvas gets no value until the user moves it.
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(20);
        thresholdSeekBar.setVisibility(View.VISIBLE);
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                thresholdSize = progress;
                eraseCanvas.setThresholdSize(thresholdSize);


            }
        });
        // Highlights the row matching the canvas's tool type: 1 is l_zoom, 2 is l_erase, 3 is
        // l_auto_erase. Any other value keeps the l_zoom highlight set earlier.
        switch (eraseCanvas.getToolType()) {
            case 1:
                if(selectedToolLayout !=null)
                    selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));
                selectedToolLayout=findViewById(R.id.l_zoom);
                selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));
                break;
            case 2:
                if(selectedToolLayout !=null)
                    selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

                selectedToolLayout=findViewById(R.id.l_erase);
                selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));
                break;
            case 3:
                if(selectedToolLayout !=null)
                    selectedToolLayout.setBackgroundColor(Color.parseColor("#00BCD4"));

                selectedToolLayout=findViewById(R.id.l_auto_erase);
                selectedToolLayout.setBackgroundColor(Color.parseColor("#44444444"));
                break;
            default:
                break;
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // Removing all handler callbacks stops the self-rescheduling color cycle so it cannot
        // touch the button after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                adLoadedReceiver);
        handler.removeCallbacksAndMessages(null);

        Runtime.getRuntime().gc();
        // The source bitmap is recycled and the cache directory emptied only here, so nothing in
        // this activity may use them after onDestroy.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        BrineNo_EraseImage.clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    ProgressDialog progressDialog;

    public void saveImage(View v) {

        // Pending canvas changes are committed first so the bitmap read below includes them.
        if (this.eraseCanvas.hasChanges()) {
            this.eraseCanvas.commitErase();
        }

        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        // The work runs 1 second later on a new main-thread Handler, not the shared one, so
        // onDestroy's removeCallbacksAndMessages does not cancel it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BrineNo_EraseImage.this.resultBitmap = BrineNo_EraseImage.this.eraseCanvas.getBitmap();

                // If the canvas has no bitmap, the canvas view at index 0 of the paint layout is
                // captured from its drawing cache instead.
                if (BrineNo_EraseImage.this.resultBitmap == null) {
                    RelativeLayout paintLayout = findViewById(R.id.paintlayout);
                    View canvasView = paintLayout.getChildAt(0);
                    canvasView.setDrawingCacheEnabled(true);
                    BrineNo_EraseImage.this.resultBitmap = canvasView.getDrawingCache();
                }

                saveBitmap(resultBitmap);
                if (savedImageUri == null) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The saved image's URI string goes back under "erase_image" with result code 3
                // before the activity finishes.
                Intent result = new Intent();
                result.putExtra("erase_image", savedImageUri.toString());
                setResult(3, result);
                finish();


                progressDialog.dismiss();

            }
        }, 1000L);
    }

    /**
     * Toggles only the brush seek bar, not its panel. Showing it resets the bar to 30. The
     * listener from onCreate is still attached at that moment, so a bar left at 70 reports 30 and
     * the canvas brush becomes 30; a bar already at 30 reports nothing.
     */
    public void showSlider(View view) {

        if (brushSeekBar.getVisibility() == View.VISIBLE) {
            brushSeekBar.setVisibility(View.INVISIBLE);
        } else {
            brushSeekBar.setVisibility(View.VISIBLE);
            brushSeekBar.setMax(100);
            brushSeekBar.setProgress(30);
            brushSeekBar.setVisibility(View.VISIBLE);
            brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    brushSize = progress;
                    eraseCanvas.setBrushSize(brushSize);
                }
            });

        }
    }


}
