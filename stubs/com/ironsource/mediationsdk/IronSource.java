// Stand-in for the ironSource SDK entry point (com.ironsource.mediationsdk.IronSource).
// Init, load and show complete on the main looper through the listeners set; loading fails
// before init.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public static boolean initialized = false;
    public static boolean interstitialReady = false;
    public static InterstitialListener interstitialListener;

    public enum AD_UNIT {
        INTERSTITIAL
    }

    /**
     * Completes at once with no network setup; the SDK's AD_UNIT also has rewarded video,
     * offerwall and banner.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        initialized = true;
        post(() -> {
            if (listener != null) listener.onInitializationComplete();
        });
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        boolean ok = initialized;
        post(() -> {
            if (ok) interstitialReady = true;
            if (interstitialListener == null) return;
            if (ok) {
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "Init has not been called"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Fires opened, succeeded and closed together with no ad screen; the SDK closes only when the
     * user leaves the ad.
     */
    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            if (interstitialListener == null) return;
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    // Lifecycle hooks: nothing to track without a real ad activity.
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
