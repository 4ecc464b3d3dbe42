// Stand-in for the Facebook Audience Network SDK's InterstitialAd (no registry serves it): a blank
// ad with no network. loadAd reports the ad loaded on the main thread after the current call
// returns; show reports it displayed and then dismissed, as there is nothing to look at.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean adLoaded;

    /**
     * The context and placement ID are dropped, and loadAd always succeeds, whereas the SDK's ad
     * requests by placement ID and can report onError.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adLoaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean show() {
        if (!adLoaded) {
            return false;
        }
        adLoaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onInterstitialDismissed(this);
        }
        return true;
    }
}
