// Stand-in for the Google Mobile Ads SDK interstitial (com.google.android.gms.ads.interstitial.InterstitialAd).
// A load completes on the main looper (failing while MobileAds was never initialised); a show
// opens the ad page (AdActivity), which reports shown and then dismissed, or fails when the ad
// was already shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    public String adUnitId;
    public FullScreenContentCallback callback;
    public boolean shown = false;

    /**
     * Public constructor, unlike the SDK, where InterstitialAd is abstract and comes only from
     * load.
     */
    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // The SDK fetches an ad and can fail with no fill; this stub always succeeds once
        // MobileAds is initialised.
        boolean ok = MobileAds.initialized;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(0, "MobileAds is not initialized", "com.google.android.gms.ads"));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        // The ad page reports shown and, when the user closes it, dismissed.
        AdActivity.pending = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }
}
