/*
 * Loads the image named by the "image_Uri" extra and scales it to fit the screen. The user traces
 * a shape on a CropOverlayView inside a container sized to the scaled bitmap. On Done, the traced
 * points mask the bitmap into imageView. After a one second delay the root layout is captured as a
 * PNG, registered with the media store and passed as a file URI to BrineNo_MovieEffectFrames. The
 * static sourceBitmap is replaced by its scaled copy in onCreate, handed to each new overlay, and
 * recycled in onDestroy. An interstitial ad kept in BrineNo_3DMovieApp is shown at start if
 * loaded; otherwise a local broadcast shows it once it loads.
 */
package com.brineno.photoeditor.movie3deffects;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class BrineNo_CropView extends AppCompatActivity {

	/**
	 * Display size in pixels; applyCropMask sizes its output bitmap to this, not to the image.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Target size of the scaled image, worked out in onCreate from the decoded size.
	 */
	int imageWidth ;
	int imageHeight ;

	InterstitialAd interstitialAd;
	Uri imageUri;

	RelativeLayout closeView;

	ImageView imageView;


	ImageView showImageView;



	RelativeLayout cropContainer;
	CropOverlayView cropOverlay;
	ImageButton resetButton;
	ImageButton closeViewButton;
	ImageButton doneButton;
	RelativeLayout rootLayout;

	/**
	 * Static, so it outlives the activity instance until onDestroy recycles it and sets it to
	 * null.
	 */
	static Bitmap sourceBitmap;

	/**
	 * Any exception from the recursive delete is swallowed here.
	 */
	public static void clearCacheDir(Context context) {
		try {
			deleteRecursive(context.getCacheDir());
		} catch (Exception e) {  }
	}

	/**
	 * Deletes children before the directory, because a non-empty directory cannot be deleted. It
	 * stops at the first child that fails, leaving later children in place. It returns false for
	 * null or for a path that is neither file nor directory.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (String child : children) {
				boolean success = deleteRecursive(new File(fileOrDirectory, child));
				if (!success) {
					return false;
				}
			}
			return fileOrDirectory.delete();
		} else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
			return fileOrDirectory.delete();
		} else {
			return false;
		}
	}
	ProgressDialog progressDialog;

	public void saveBitmap(Bitmap bitmap)
	{

		if (bitmap != null && !bitmap.isRecycled()) {
			/*-----Creating New Folder----*/
			File direct = new File(Environment.getExternalStorageDirectory() + "/Temp");

			if (!direct.exists()) {
				direct.mkdirs();
			}
			/*-----------------------------------*/
			FileOutputStream fos = null;
			String image_name = "Temp";
			// The suffix is 0 to 999, so a name can recur and the earlier file is then
			// overwritten.
			int suffix = new Random().nextInt(1000);
			File file = new File(direct, String.format("%s_%d.png", image_name, suffix));

			/*--------------Saving Photo --------------*/

			try {
				fos = new FileOutputStream(file);
				bitmap.compress(CompressFormat.PNG, 100, fos);
				fos.close();
			}catch(Exception e)
			{
				e.printStackTrace();
				return;
			}catch(Throwable t)
			{
				t.printStackTrace();
				return;
			}

			// The DATA column carries the file path, so the media store entry points at the
			// written file.
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.TITLE, image_name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

			// saveImage reads this field right after the call. It stays unchanged when the bitmap
			// is null or recycled, or when the file could not be written.
			savedImageUri=Uri.fromFile(file.getAbsoluteFile());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		}
	}


	/**
	 * Requires at least one traced point, since point 0 is read unguarded; the Done handler checks
	 * this first.
	 */
	public void applyCropMask(boolean positive){ // true = includes selected area, false = excludes selected area

		Bitmap mutableBitmap = Bitmap.createBitmap(screenWidth, screenHeight, sourceBitmap.getConfig()); // Create bitmap to apply mask on
		Canvas tempCanvas = new Canvas(mutableBitmap);
		Paint paint = new Paint();
		// A radius of 30 softens the mask edge so the cut fades out rather than stepping.
		paint.setMaskFilter(new BlurMaskFilter(30,BlurMaskFilter.Blur.NORMAL)); // anti-aliasing & blurring
		paint.setAntiAlias(true);


		Path path = new Path();
		// The path begins at the first point and then lines through every point, the first
		// included. Drawing it with the default fill style closes the shape.
		path.moveTo(CropOverlayView.points.get(0).x,CropOverlayView.points.get(0).y);
		for(int i = 0; i < CropOverlayView.points.size();i++)
		{
			path.lineTo(CropOverlayView.points.get(i).x,CropOverlayView.points.get(i).y);

		}
		System.out.println("points"+CropOverlayView.points.size());
		tempCanvas.drawPath(path ,paint);

		// SRC_IN draws the source only where the mask has alpha, and SRC_OUT only where it has
		// none, so one mask serves both choices.
		if(positive)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // keeps the area under the path
		else
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)); // will drop the underlying area under mask
		tempCanvas.drawBitmap(sourceBitmap, 0,0, paint);

		imageView.setImageBitmap(mutableBitmap);

	}

	/**
	 * Clears the masked preview and swaps in a fresh overlay sized to sourceBitmap, which is how
	 * Reset discards the traced shape.
	 */
	public void setupCropView(){
		imageView.setImageBitmap(null);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
		params.height = sourceBitmap.getHeight();
		params.width = sourceBitmap.getWidth();
		cropContainer.setLayoutParams(params);
		cropContainer.removeView(cropOverlay);
		cropOverlay = new CropOverlayView(BrineNo_CropView.this,sourceBitmap);
		cropContainer.addView(cropOverlay);
	}
	/**
	 * Returns null if the root has no measured size yet, since createBitmap rejects a zero width
	 * or height.
	 */
	public Bitmap captureRootLayout(){
		Bitmap bm;
		try{
			RelativeLayout root = findViewById(R.id.rootRelative);
			// A transparent background lets the PNG keep alpha wherever the masked image left
			// pixels empty.
			root.setBackgroundColor(Color.TRANSPARENT);
			bm = Bitmap.createBitmap(root.getMeasuredWidth(),root.getMeasuredHeight(),Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			try{
				// A drawing failure is ignored, and the bitmap drawn so far is still returned.
				root.draw(c);
			}catch(Exception e) {


			}
		}catch(Exception ex){
			return null;}
		return bm;
	}
	String manufacturer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brineno_activity_crop_view);
		showInterstitialAd();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				adLoadedReceiver, new IntentFilter("AdLoadedNotification_share"));
		manufacturer = Build.MANUFACTURER;
		System.out.println("manufacturer"+manufacturer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		cropContainer = findViewById(R.id.crop_it);   // Layout in which the image is cropped
		resetButton = findViewById(R.id.reset);
		doneButton = findViewById(R.id.done);				// Find  Done-button to save the cropped image
		closeView=findViewById(R.id.closeView);         // Image preview container
		closeViewButton=findViewById(R.id.CloseView);       // Hides the image preview


		showImageView=findViewById(R.id.show);
		imageView = findViewById(R.id.our_image);
		rootLayout=findViewById(R.id.rootRelative);      // Root layout, shown and captured when the crop is saved.
		rootLayout.setVisibility(View.INVISIBLE);


		Intent intent=getIntent();
		String imageuri=intent.getStringExtra("image_Uri");
		imageUri=Uri.parse(imageuri);
		InputStream inputStream = null;

		try {
			inputStream=getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}




		sourceBitmap=BitmapFactory.decodeStream(inputStream);    // The source bitmap of the image uri chosen.
		// The bitmap is null if the stream could not be opened or decoded.
		if(sourceBitmap==null)
		{
			Toast.makeText(this,"Image could not be opened",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only a toast is shown for these two manufacturer values; the bitmap is not rotated here.
		if(manufacturer.equals("samsung")||manufacturer.equals("Sony"))
		{
			Toast.makeText(this,"Check now Rotation Required or not",Toast.LENGTH_SHORT).show();
		}

        /*-----------------------------------Scale the bitmap to fit the screen--------------------*/

		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight= metrics.heightPixels;
		float dp = getResources().getDisplayMetrics().density;
		int pixels = (int) (1 * dp);
		// Leaves 1dp of width and 60dp of height. For example, a 1080x1920 screen at density 3
		// gives 1077x1740.
		int removedHeight=(int) (60 *dp);
		int availableWidth=screenWidth-pixels;
		int availableHeight=screenHeight-removedHeight;

		// The test uses >= but the loop uses <=, so an image exactly at a limit enters this branch
		// and is left unchanged.
		if((imageWidth>=availableWidth) || (imageHeight>=availableHeight))
		{
			// Shrinks by 10% per pass, with truncation, until both sides fit. For example,
			// 2000x1500 against 1077x1740 goes through 1800x1350, 1620x1215, 1458x1093, 1312x983
			// and 1180x884, ending at 1062x795.
			while(!((imageWidth<=availableWidth) && (imageHeight<=availableHeight)))
			{
				imageWidth=(int)(0.9*imageWidth);
				imageHeight=(int)(0.9*imageHeight);

			}
		}


		else
		{

			// Grows by 10% per pass while the width is under availableWidth-20 and the height is
			// under availableHeight. The check runs before each growth, so the last pass can end
			// past these bounds. For example, 500x400 with limits 1077x1740 ends at 1069x854.
			// Each side grows by at least one pixel, so sizes under 10 do not stall.
			while((imageWidth<availableWidth-20) && (imageHeight<availableHeight))
			{
				imageWidth=Math.max(imageWidth+1,(int)(1.1*imageWidth));
				imageHeight=Math.max(imageHeight+1,(int)(1.1*imageHeight));

			}
		}

		// The scaled copy replaces the static field, so the overlay, the mask and the Reset size
		// all use the scaled dimensions.
		sourceBitmap=Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, true);

		/*--------------------------------------------------------------------------------------*/



		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
		params.height = sourceBitmap.getHeight();         /* The crop container matches the scaled bitmap */
		params.width = sourceBitmap.getWidth();
		cropContainer.setLayoutParams(params);						// Parameters are set
		cropOverlay = new CropOverlayView(BrineNo_CropView.this,sourceBitmap);
		cropContainer.addView(cropOverlay);                              // Crop view added to the Relative Layout



		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {     // Reset Click
				setupCropView();
			}
		});

		closeViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {     // Close preview click
				closeView.setVisibility(View.INVISIBLE);
			}
		});



		doneButton.setOnClickListener(new OnClickListener() {         //Done button click


			@Override
			public void onClick(View v) {

				// The root becomes visible before the point check, so it stays visible even when
				// nothing was traced.
				rootLayout.setVisibility(View.VISIBLE);

				if(CropOverlayView.points.size()==0)
				{
					Toast.makeText(getApplicationContext(), "please Crop it", Toast.LENGTH_SHORT).show();

				}

				else{
					// keepsSelection decides whether the traced area is kept or cut away.
					applyCropMask(CropOverlayView.keepsSelection());
					saveImage();

				}

			}
		});
		// Removes the overlay added just above and adds a new one, so the screen starts from the
		// same state Reset gives.
		setupCropView();

	}

	/**
	 * Set by saveBitmap only after the PNG was written; saveImage compares it by reference to
	 * detect a failed save.
	 */
	Uri savedImageUri;
	public void saveImage(){
	progressDialog = ProgressDialog.show(BrineNo_CropView.this, "Please Wait", "Image is saving");

	// The one second delay gives the masked image time to show in the root layout before it is
	// captured.
	new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
			// saveBitmap sets savedImageUri only when it wrote the file.
			Uri previous=savedImageUri;
			saveBitmap(captureRootLayout());
			// saveBitmap builds a new Uri object on each success, so an unchanged reference means
			// nothing was written.
			if(savedImageUri==previous)
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"Image could not be saved",Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent=new Intent(getApplicationContext(),BrineNo_MovieEffectFrames.class);
			intent.putExtra("image_Uri",savedImageUri.toString());
			startActivity(intent);
			imageView.setImageBitmap(null);
			progressDialog.dismiss();
		}
	}, 1000);
	}
	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);



		// The null check covers an exit taken before decoding succeeded, when finish was called
		// from onCreate.
		if(sourceBitmap!=null)
		{
			sourceBitmap.recycle();
			sourceBitmap=null;
		}



		clearCacheDir(BrineNo_CropView.this);
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		super.onDestroy();

	}
	/**
	 * Publishes the new ad in BrineNo_3DMovieApp at once and again on load. The load broadcast
	 * lets an open activity show it.
	 */
	public void loadInterstitialAd(){
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));

		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
				// Starts loading the next ad as soon as one closes, so later screens can find a
				// loaded one.
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			public void onAdLoaded() {
				super.onAdLoaded();

				BrineNo_3DMovieApp.interstitialAd=interstitialAd;
				Intent intent = new Intent("AdLoadedNotification_share");
				intent.putExtra("adLoaded", true);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}

			public void onAdOpened() {
				super.onAdOpened();
			}
		});
		BrineNo_3DMovieApp.interstitialAd=interstitialAd;

	}

	/**
	 * Reads the ad once into a local, so when it was null this call only starts a load and shows
	 * nothing; the broadcast triggers the second call that shows it.
	 */
	public void showInterstitialAd(){


		InterstitialAd interstitialAd= BrineNo_3DMovieApp.interstitialAd;
		if (interstitialAd==null){
			loadInterstitialAd();
		}
		if (interstitialAd!=null && interstitialAd.isLoaded()){
			adShowing=true;
			// Unregistering stops later load broadcasts, such as the reload after closing, from
			// showing another ad on this screen.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(adLoadedReceiver);
			interstitialAd.show();
		}else{
			adShowing=false;
		}


	}
	/**
	 * Calls showInterstitialAd only when the broadcast says loaded and no ad is showing from this
	 * activity.
	 */
	private BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean adLoaded=intent.getExtras().getBoolean("adLoaded");
			if(adLoaded==true && !adShowing){
				showInterstitialAd();
			}
		}
	};
	/**
	 * Set only by showInterstitialAd; true once this activity has shown an ad.
	 */
	boolean adShowing=false;
}
