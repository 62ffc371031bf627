/*
 * Application subclass holding a single static interstitial ad reference for the whole process.
 */
package com.brineno.photoeditor.movie3deffects;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

public class BrineNo_3DMovieApp extends Application {
    /**
     * The full-screen ad that the crop and erase screens share.
     */
    public static InterstitialAd interstitialAd;
}
