/*
 * Receives the result of one interstitial load: the loaded ad, or null when loading failed.
 */
package app.ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdLoadCallback {
    void onAdReady(InterstitialAd ad);
}
