/*
 * Adapts Google's interstitial load callback: each outcome counts the shared latch down once and
 * forwards the ad, or null on failure, to an AdLoadCallback.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.CountDownLatch;

public class LoadCallback extends InterstitialAdLoadCallback {
    public CountDownLatch latch;
    public AdLoadCallback callback;

    public LoadCallback(CountDownLatch latch, AdLoadCallback callback) {
        this.latch = latch;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        this.latch.countDown();
        error.getMessage();
        this.callback.onAdReady(null);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        // Counts down before forwarding, so a thread waiting on the latch may resume before the ad
        // is stored.
        this.latch.countDown();
        this.callback.onAdReady(interstitialAd);
        interstitialAd.getAdUnitId();
        // Clears the loading flag only after the ad has been handed on.
        AdState.loadingFlag.compareAndSet(true, false);
    }
}
