/*
 * Receives the outcome of an interstitial load and relays it to a mediation listener on behalf of
 * an adapter. On success it hands the loaded ad to the adapter and attaches an
 * AdmobFullScreenCallback built from the same adapter and listener, so later show and dismiss
 * events reach that listener too.
 */
package app.ads.mediation.admob;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.common.util.VisibleForTesting;

@VisibleForTesting
public final class AdmobInterstitialLoadCallback extends InterstitialAdLoadCallback {

    @VisibleForTesting
    public final AbstractAdViewAdapter adapter;

    @VisibleForTesting
    public final MediationInterstitialListener listener;

    public AdmobInterstitialLoadCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
       this.adapter = adapter;
       this.listener = listener;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        adapter.mInterstitialAd = ad;
        ad.setFullScreenContentCallback(new AdmobFullScreenCallback(adapter, listener));
        // The listener is notified last, after the ad is stored and its callback attached.
        listener.onAdLoaded(adapter);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        listener.onAdFailedToLoad(adapter, loadAdError);
    }
}
