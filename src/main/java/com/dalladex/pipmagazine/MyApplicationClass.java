/*
 * Holds the two interstitial ads as process-wide statics, so any screen can reach them. Being
 * static, they outlive each activity and keep their value until set again.
 */
package com.dalladex.pipmagazine;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

public class MyApplicationClass extends Application {

    /**
     * The full screen ads shared by the app's screens. DoOperations stores each one as soon as it
     * starts loading it.
     */
    public static com.facebook.ads.InterstitialAd interstitialAd_facebook;
    public static InterstitialAd interstitialAd_admob;
}
